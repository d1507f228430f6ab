package app.optional.voice;

/**
 * Result of an upload. Success means code 0 alone. A failure carries an empty voice id, never
 * null, so getVoiceId is safe to read.
 */
public class VoiceUrlResult {

    private String message;
    private int mCode;
    private String voiceId;

    private static final int CODE_SUCCESS = 0;

    VoiceUrlResult(int code, String msg, String voiceId) {
        this.mCode = code;
        this.message = msg;
        this.voiceId = voiceId;
    }

    public static VoiceUrlResult success(String voiceId) {

        return new VoiceUrlResult(CODE_SUCCESS, "success", voiceId);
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

    public String getVoiceId() {
        return voiceId;
    }

    public boolean isSuccess() {
        return mCode == CODE_SUCCESS;
    }

}
