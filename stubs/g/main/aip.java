// Stand-in for the settings SDK's local settings cache (see README).
package g.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONException;
import org.json.JSONObject;

/** Each entry is {"settings":{...},"token":"..."} stored as a string under its key. */
public class aip {
    private final SharedPreferences prefs;

    private aip(Context context) {
        prefs = context.getSharedPreferences("settings_local", Context.MODE_PRIVATE);
    }

    public static aip bI(Context context) {
        return new aip(context);
    }

    /** The settings data last saved under the key, or null. */
    public SettingsData hf(String key) {
        String json = prefs.getString(key, null);
        if (json == null) return null;
        try {
            JSONObject saved = new JSONObject(json);
            return new SettingsData(saved.getJSONObject("settings"), saved.optString("token", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
