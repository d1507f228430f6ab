/*
 * Gson-mapped reply giving a voice's download locations: a main URL and a backup URL under data,
 * alongside a status code and message.
 */
package app.optional.voice;

import com.google.gson.annotations.SerializedName;

public class VoiceUrlResponse {

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public UrlData data;

    public static class UrlData {

        @SerializedName("backup_url")
        public String voiceBackupUrl;

        @SerializedName("main_url")
        public String mainUrl;
    }

    /**
     * Requires code 0 and the message "success", ignoring letter case.
     */
    public boolean isSuccess() {
        return code == 0 && "success".equalsIgnoreCase(message);
    }
}
