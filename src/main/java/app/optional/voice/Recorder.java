/*
 * Recorder lifecycle: set a config, start, then stop or cancel, and finally destroy.
 */
package app.optional.voice;

public interface Recorder {

    int ERROR_TOO_SHORT = -1;

    void setConfig(RecordConfig config);

    void start();

    void stop();

    boolean isRecording();

    void cancel();

    void destroy();
}
