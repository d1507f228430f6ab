/*
 * Immutable outcome of fetching a voice file for playback. success() carries the file with code 0,
 * while failure() carries a caller-chosen code and message with a null file.
 */
package app.optional.voice;

import java.io.File;

public class VoiceFileResult {

    private String message;
    private int mCode;
    private File file;

    private static final int CODE_SUCCESS = 0;

    VoiceFileResult(int code, String msg, File file) {
        this.mCode = code;
        this.message = msg;
        this.file = file;
    }

    public static VoiceFileResult success(File file) {

        return new VoiceFileResult(CODE_SUCCESS, "success", file);
    }

    public static VoiceFileResult failure(int code, String message) {

        return new VoiceFileResult(code, message, null);
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return message;
    }

    public File getFile() {
        return file;
    }

    /**
     * Success depends on the code alone; the message and the file are never consulted.
     */
    public boolean isSuccess() {
        return mCode == CODE_SUCCESS;
    }

}
