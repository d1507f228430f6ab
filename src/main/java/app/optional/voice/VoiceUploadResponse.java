/*
 * Gson-mapped reply to a voice upload, with a status code and message; on success its data holds a
 * voice id.
 */
package app.optional.voice;

import com.google.gson.annotations.SerializedName;

public class VoiceUploadResponse {

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public UploadData data;

    public static class UploadData{

        @SerializedName("voice_id")
        public String voiceId;

    }

    /**
     * Same rule as the token reply: code 0 together with a "success" message, ignoring letter
     * case.
     */
    public boolean isSuccess() {
        return code == 0 && "success".equalsIgnoreCase(message);
    }

    /**
     * data prints as Object's default string, since UploadData has no toString.
     */
    @Override
    public String toString() {
        return "VoiceUploadResponse{" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }
}
