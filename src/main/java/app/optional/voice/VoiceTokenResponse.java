/*
 * Gson-mapped reply carrying an upload token. It holds a status code and message plus data with a
 * domain, an authorization value and a user key.
 */
package app.optional.voice;

import com.google.gson.annotations.SerializedName;

public class VoiceTokenResponse {

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public TokenData data;

    public static class TokenData{

        @SerializedName("domain")
        public String domain;

        @SerializedName("auth")
        public String authorization;

        @SerializedName("user_key")
        public String userKey;
    }

    /**
     * Success needs both code 0 and the message "success" in any letter case, so code 0 with any
     * other message counts as failure.
     */
    public boolean isSuccess() {
        return code == 0 && "success".equalsIgnoreCase(message);
    }

    /**
     * data prints with Object's default toString, since TokenData does not override it.
     */
    @Override
    public String toString() {
        return "VoiceTokenResponse{" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }
}
