/*
 * Gson-mapped reply with a numeric code, message and string data; the code is folded into a small
 * error type.
 */
package app.optional.voice;

import com.google.gson.annotations.SerializedName;

public class CodeResponse {

    @SerializedName("code") public int code;
    @SerializedName("message") public String message;
    @SerializedName("data") public String data;

    /**
     * Listed codes map to fixed types and every other code, positive ones included, falls to 6;
     * for example -1107 gives 7 and 42 gives 6.
     */
    public int getErrorType() {
        switch (code) {
            case 0:
                return 0;
            case -1001:
                return 1;
            case -1000:
                return 2;
            case -1103:
                return 3;
            case -1501:
                return 4;
            case -1107:
                return 7;
            case -5000:
                return 5;
            default:
                return 6;
        }
    }
}
