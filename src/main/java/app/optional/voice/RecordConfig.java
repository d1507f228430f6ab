/*
 * Recording settings start at defaults: microphone source, MPEG-4 container, AAC encoder, 44100
 * Hz, one channel and 64000 bit/s. Minimum and maximum time default to 1000 and 60 × 1000 = 60000.
 */
package app.optional.voice;

import android.media.MediaRecorder;

/**
 * Settings RecordManager applies to its MediaRecorder. Setters chain.
 */
public class RecordConfig {

    /**
     * Source, format and encoder have getters but no setters, so every config keeps these
     * defaults.
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
    private int audioEncoder = MediaRecorder.AudioEncoder.AAC;
    private int sampleRate = 44100;
    private int channelCount = 1;
    private int audioEncodingBitRate = 64000;
    private int minTime = 1000;
    private int maxTime = 60 * 1000;
    /**
     * Output path, filename and listener have no default and stay null until they are set.
     */
    private String outputPath;
    private String filename;
    private RecordListener listener;

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public RecordConfig setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return this;
    }

    public RecordConfig setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        return this;
    }

    public RecordConfig setMinTime(int minTime) {
        this.minTime = minTime;
        return this;
    }

    public RecordConfig setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public RecordConfig setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    /**
     * This mutates the config in place. AudioController.setRecordConfig calls it to swap in a
     * main-thread wrapper, so getListener then returns the wrapper, not the caller's listener.
     */
    public RecordConfig setListener(RecordListener listener) {
        this.listener = listener;
        return this;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public int getAudioEncoder() {
        return audioEncoder;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAudioEncodingBitRate() {
        return audioEncodingBitRate;
    }

    public int getMinTime() {
        return minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getFilename() {
        return filename;
    }

    public RecordListener getListener() {
        return listener;
    }
}
