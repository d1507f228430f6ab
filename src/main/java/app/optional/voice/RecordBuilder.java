/*
 * A chained builder whose subclasses supply every setter and getConfig. build just returns
 * getConfig, so no checks are added at build time.
 */
package app.optional.voice;

public abstract class RecordBuilder {

    public abstract RecordBuilder setMaxTime(int maxTime);

    public abstract RecordBuilder setMinTime(int minTime);

    public abstract RecordBuilder setOutputPath(String outputPath);

    public abstract RecordBuilder setFilename(String filename);

    public abstract RecordBuilder setListener(RecordListener listener);

    public abstract RecordConfig getConfig();

    public RecordConfig build() {
        return getConfig();
    }
}
