package app.optional.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import timber.log.Timber;

/**
 * Plays voice files with a MediaPlayer and records with a RecordManager. Record events reach the
 * config's listener on the main thread, and the volume is polled there while recording.
 */
public class AudioController {

    private static final String TAG = "AudioController";
    private static final int VOLUME_INTERVAL = 200;

    private MediaPlayer player;
    private RecordManager recorder;
    private PlayConfig playConfig;
    private RecordListener recordListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable volumePoll = new Runnable() {
        @Override
        public void run() {
            // Stops once RecordManager clears its flag, which it does before reporting the end.
            if (recorder.isRecording()) {
                recordListener.onVolumeChanged(recorder.getVolumeLevel(1));
                mainHandler.postDelayed(this, VOLUME_INTERVAL);
            }
        }
    };

    public AudioController(Context context) {
        player = new MediaPlayer();
        recorder = new RecordManager();
    }

    public void setConfig(PlayConfig config) {
        this.playConfig = config;
    }

    /**
     * Mode 0 plays on the loudspeaker (media stream), any other mode on the earpiece.
     */
    public void play(File file) {
        final PlayListener listener = playConfig.getListener();
        try {
            player.reset();
            player.setAudioStreamType(playConfig.getPlayMode() == 0
                    ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(mp -> listener.onPlayComplete());
            player.setOnErrorListener((mp, what, extra) -> {
                listener.onPlayError(what);
                return true;
            });
            player.prepare();
            player.start();
            listener.onPlayStart();
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "play failed: %s", file);
            listener.onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void stop() {
        if (player.isPlaying()) {
            player.stop();
            playConfig.getListener().onStop();
        }
    }

    /**
     * Replaces the config's listener with one that forwards each call on the main thread.
     */
    public void setRecordConfig(RecordConfig config) {
        recordListener = config.getListener();
        recorder.setConfig(config.setListener(new MainThreadRecordListener(recordListener)));
    }

    public void startRecording() {
        recorder.start();
        mainHandler.postDelayed(volumePoll, VOLUME_INTERVAL);
    }

    public void finishRecording(boolean cancel) {
        if (cancel) {
            recorder.cancel();
        } else {
            recorder.stop();
        }
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    public void release() {
        // destroy() leaves RecordManager's recording flag set, so the poll is removed here.
        mainHandler.removeCallbacks(volumePoll);
        player.release();
        recorder.destroy();
    }

    /**
     * RecordManager calls its listener from its executor thread; this posts each call to the main
     * thread.
     */
    private class MainThreadRecordListener implements RecordListener {

        private final RecordListener target;

        MainThreadRecordListener(RecordListener target) {
            this.target = target;
        }

        @Override
        public void onStart() {
            mainHandler.post(target::onStart);
        }

        @Override
        public void onVolumeChanged(double volume) {
            mainHandler.post(() -> target.onVolumeChanged(volume));
        }

        @Override
        public void onProgress(long countdown) {
            mainHandler.post(() -> target.onProgress(countdown));
        }

        @Override
        public void onFinish() {
            mainHandler.post(target::onFinish);
        }

        @Override
        public void onCancel() {
            mainHandler.post(target::onCancel);
        }

        @Override
        public void onError(int errorType) {
            mainHandler.post(() -> target.onError(errorType));
        }

        @Override
        public void onComplete(File output, long duration) {
            mainHandler.post(() -> target.onComplete(output, duration));
        }
    }
}
