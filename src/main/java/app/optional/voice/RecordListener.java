/*
 * Callbacks a recorder fires across one take: start, volume, countdown, end, cancel, error and
 * finished file.
 */
package app.optional.voice;

import java.io.File;

public interface RecordListener {
    void onStart();

    void onVolumeChanged(double volume);

    void onProgress(long countdown);

    void onFinish();

    void onCancel();

    void onError(int errorType);

    void onComplete(File output, long duration);
}
