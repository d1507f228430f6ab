/*
 * Gson-mapped reply whose success depends only on its message text; its data carries two loosely
 * typed maps keyed by string.
 */
package app.optional.voice;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BaseResponse {

    @SerializedName("message") public String message;
    @SerializedName("data") public ResponseData data;

    /**
     * Case-insensitive match; a null message gives false.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(message);
    }

    public static class ResponseData {
        @SerializedName("settings") public Map<String, Object> settings;
        @SerializedName("vid_info") public Map<String, Object> vidInfos;
    }
}
