/*
 * Builds a RecordConfig from defaults, copying each setter's value into it and returning the
 * builder so calls chain.
 */
package app.optional.voice;

public class SimpleRecordBuilder extends RecordBuilder {

    /**
     * getConfig returns this very object, so setters called afterwards still change a config
     * already handed out.
     */
    private RecordConfig config;

    public SimpleRecordBuilder() {
        config = new RecordConfig();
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
