package app.optional.voice;

/**
 * Result of an upload. Success means code 0 alone. A failure carries an empty URL, never null, so
 * getUrl is safe to read.
 */
public class VoiceUrlResult {

    private String message;
    private int mCode;
    private String url;

    private static final int CODE_SUCCESS = 0;

    VoiceUrlResult(int code, String msg, String url) {
        this.mCode = code;
        this.message = msg;
        this.url = url;
    }

    public static VoiceUrlResult success(String url) {

        return new VoiceUrlResult(CODE_SUCCESS, "success", url);
    }

    public static VoiceUrlResult failure(int code, String message) {

        return new VoiceUrlResult(code, message, "");
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return mCode == CODE_SUCCESS;
    }

}
