package app.optional.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioOccupancyChecker {

    private static final int SAMPLE_RATE = 44100;

    /**
     * Whether the microphone can be opened now: a test recorder is started and released at once.
     */
    public static boolean isAudioFree() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            record.startRecording();
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (IllegalStateException e) {
            // The recorder could not be initialised: the microphone is held elsewhere.
            return false;
        } finally {
            // release() stops a started recording first.
            record.release();
        }
    }
}
