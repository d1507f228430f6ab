// Stand-in for the settings SDK's token and version store (see README).
package g.main;

import android.content.Context;
import android.content.SharedPreferences;

public class air {
    private final SharedPreferences prefs;

    private air(Context context) {
        prefs = context.getSharedPreferences("settings_token", Context.MODE_PRIVATE);
    }

    public static air bJ(Context context) {
        return new air(context);
    }

    /** The stored settings version, 0 when absent. */
    public int hi(String key) {
        return prefs.getInt("version_" + key, 0);
    }

    public void p(String key, int version) {
        prefs.edit().putInt("version_" + key, version).apply();
    }

    /** True when no token is stored for the key yet, that is, the settings were never fetched. */
    public boolean aB(String key, String settingsKey) {
        return !prefs.contains("token_" + key);
    }

    public void aA(String key, String token) {
        prefs.edit().putString("token_" + key, token).apply();
    }
}
