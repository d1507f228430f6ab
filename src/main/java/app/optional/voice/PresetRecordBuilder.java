/*
 * Builds a RecordConfig that starts at a 16000 sample rate and two channels; every other setting
 * keeps its RecordConfig default. Each setter writes straight into that one config and returns the
 * builder, so calls chain.
 */
package app.optional.voice;

public class PresetRecordBuilder extends RecordBuilder {

    private static final int SAMPLE_RATE = 16000;
    private static final int AUDIO_CHANNEL = 16;
    private static final int CHANNEL_COUNT = 2;

    /**
     * Made once per builder, and getConfig hands out this same object, so setters called after
     * getConfig still change a config already passed on.
     */
    private RecordConfig config;

    public PresetRecordBuilder() {
        config = new RecordConfig();
        config.setSampleRate(SAMPLE_RATE)
                .setChannelCount(CHANNEL_COUNT);
    }

    @Override
    public RecordBuilder setMaxTime(int maxTime) {
        config.setMaxTime(maxTime);
        return this;
    }

    @Override
    public RecordBuilder setMinTime(int minTime) {
        config.setMinTime(minTime);
        return this;
    }

    @Override
    public RecordBuilder setOutputPath(String outputPath) {
        config.setOutputPath(outputPath);
        return this;
    }

    @Override
    public RecordBuilder setFilename(String filename) {
        config.setFilename(filename);
        return this;
    }

    @Override
    public RecordBuilder setListener(RecordListener listener) {
        config.setListener(listener);
        return this;
    }

    @Override
    public RecordConfig getConfig() {
        return config;
    }
}
