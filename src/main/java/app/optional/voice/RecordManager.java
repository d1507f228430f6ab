/*
 * Records audio with MediaRecorder and runs every start and stop task on one single-thread
 * executor, so they execute in the order they were issued, while a CountDownTimer stops the take
 * at the config's maximum time. On the executor, start() resets the recorder, prepare() applies
 * the config and opens the output file, and recording begins. stopRecording() stops the recorder,
 * measures the duration and reports too short, cancelled or complete, deleting the file in the
 * first two cases. Recorder errors end the take with the file deleted and onError.
 */
package app.optional.voice;

import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class RecordManager implements MediaRecorder.OnErrorListener, Recorder {
    private static final String TAG = "MediaRecordManager";

    private RecordListener listener;
    private MediaRecorder recorder;
    /**
     * Set on the caller's thread but cleared on the executor or in onError; volatile so
     * isRecording() and the start and stop guards see the latest value.
     */
    private volatile boolean recording;
    private ExecutorService mExecutor;
    /**
     * These defaults are replaced by the config's values only when prepare() gets past
     * recorder.prepare().
     */
    private int minRecordTime = 1000;   // 最少录音时间，单位ms
    private int maxRecordTime = 60 * 1000;  // 最长录音时间，单位ms
    private RecordConfig config;
    private long startTime;
    private CountDownTimer timer;
    private File outputFile;
    private long duration;

    /**
     * The listener stays null until setConfig or prepare() supplies one.
     */
    public RecordManager() {
        mExecutor = Executors.newSingleThreadExecutor();
        recorder = new MediaRecorder();
        config = new RecordConfig();
    }

    /**
     * The output path is outputPath + filename by plain concatenation, so outputPath must end with
     * a separator: "/a/rec" + "x.wav" gives "/a/recx.wav". Any exception, including a null parent
     * for a bare filename, is swallowed and the recorder is released and nulled, so the caller's
     * recorder.start() throws and goes to start()'s error path.
     */
    private void prepare() {
        Timber.tag(TAG).i("prepare");
        try {
            if (recorder == null)
                recorder = new MediaRecorder();

            recorder.setAudioSource(config.getAudioSource());
            recorder.setOutputFormat(config.getOutputFormat());
            recorder.setAudioSamplingRate(config.getSampleRate());
            recorder.setAudioEncoder(config.getAudioEncoder());
            recorder.setAudioEncodingBitRate(config.getAudioEncodingBitRate());
            recorder.setOnErrorListener(this);

            String path = config.getOutputPath() + config.getFilename();
            outputFile = new File(path);
            if (!outputFile.getParentFile().exists())
                outputFile.getParentFile().mkdirs();
            outputFile.createNewFile();
            recorder.setOutputFile(outputFile.getPath());
            // Read again on every prepare, so a listener set later on the same config object still
            // takes effect.
            listener = config.getListener();
            recorder.prepare();

            // Read only after the recorder is prepared, so a failed prepare leaves the previous
            // limits in force.
            minRecordTime = config.getMinTime();
            maxRecordTime = config.getMaxTime();
        } catch (Exception e) {
            e.printStackTrace();
            release(false);
        }
    }

    @Override
    public void setConfig(RecordConfig config) {
        this.config = config;
        this.listener = config.getListener();
    }

    @Override
    public void start() {
        if (recording) {
            Timber.tag(TAG).i("already started");
            return;
        }

        Timber.tag(TAG).i("start");
        recording = true;

        // Fires before the recorder has actually started, so it is reported even if the start then
        // fails.
        if (listener != null)
            listener.onStart();

        // Built on the first start and again whenever the config's maximum differs from the one
        // the last prepare() took; the old one is cancelled so it cannot stop the new take.
        if (timer == null || maxRecordTime != config.getMaxTime()) {
            if (timer != null)
                timer.cancel();
            timer = new CountDownTimer(config.getMaxTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Only the last 10 seconds are reported: with a 60000 ms maximum, the tick at
                    // 50000 is skipped and ticks from about 10000 down reach onProgress.
                    if (millisUntilFinished > 10 * 1000) {
                        return;
                    }

                    if (listener != null)
                        listener.onProgress(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (listener != null)
                        listener.onFinish();

                    // A take that reaches the maximum is ended as a normal stop, not a cancel.
                    stop();
                }
            };
        }

        // destroy() shuts the executor down and nulls it, so a start after destroy gets a fresh
        // executor, and prepare() rebuilds the recorder.
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated())
            mExecutor = Executors.newSingleThreadExecutor();

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns the recorder to idle so the source and format can be set again after
                    // a previous take.
                    if (recorder != null)
                        recorder.reset();

                    prepare();

                    startTime = SystemClock.uptimeMillis();
                    recorder.start();

                    timer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The recorder could not be prepared or started: end the take as a recorder error.
                    onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
                }
            }
        });
    }

    @Override
    public void stop() {
        stopRecording(false);
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void cancel() {
        stopRecording(true);
    }

    /**
     * Used by both stop() and cancel(); it acts only while recording. The length check comes
     * first, so a short take is an error even when cancelled: cancelling after 400 ms with a 1000
     * ms minimum reports onError(ERROR_TOO_SHORT), not onCancel.
     */
    private void stopRecording(final boolean cancel) {
        if (!recording) {
            Timber.tag(TAG).i("already stopped");
            return;
        }

        Timber.tag(TAG).i("stop");

        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated())
            mExecutor = Executors.newSingleThreadExecutor();

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Cancelled first so a pending onFinish does not queue another stop for this take.
                timer.cancel();

                try {
                    // stop() throws when the recorder has no valid data or was never started; the
                    // exception is swallowed and the take is still judged by its duration.
                    recorder.stop();
                    recorder.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                duration = SystemClock.uptimeMillis() - startTime;
                // Cleared before the listener runs, so a callback may call start() again.
                recording = false;

                if (duration < minRecordTime) {
                    if (outputFile != null)
                        outputFile.delete();

                    if (listener != null)
                        listener.onError(ERROR_TOO_SHORT);
                } else if (cancel) {
                    if (outputFile != null)
                        outputFile.delete();

                    if (listener != null)
                        listener.onCancel();
                } else {
                    // This is the only outcome that leaves the file in place.
                    if (listener != null)
                        listener.onComplete(outputFile, duration);
                }
            }
        });
    }

    @Override
    public void destroy() {
        release(true);
    }

    /**
     * The recorder is nulled so the next prepare() builds a new one; the executor is shut down
     * only through destroy(), not after a failed prepare().
     */
    private void release(boolean shutdown) {
        Timber.tag(TAG).i("release");

        try {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mExecutor != null && shutdown) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    /**
     * Divides the peak amplitude since the previous call by 600 (integer division), converts it to
     * decibels and divides by division. Amplitude 6000 gives ratio 10, 20 dB, and with division 5
     * returns 4. A ratio of 0 or 1, or no recorder, returns 1 without dividing.
     */
    public int getVolumeLevel(int division) {
        int ratio = recorder == null ? 0 : recorder.getMaxAmplitude() / 600;
        int db = 0;// 分贝

        if (ratio > 1) {
            db = (int) (20 * Math.log10(ratio));
        }

        Timber.tag(TAG).i("volume db = " + db);

        return db == 0 ? 1 : db / division;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Zero before the first stop.
     */
    public long getElapsed() {
        return duration;
    }

    /**
     * Also reached from start()'s error path with a null recorder. Passes MediaRecorder's what
     * code straight through as the listener's error type.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Timber.tag(TAG).e("onError what = " + what + ", extra = " + extra);

        if (recorder != null) {
            try {
                recorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (outputFile != null)
            outputFile.delete();

        recording = false;

        if (listener != null)
            listener.onError(what);
    }
}
