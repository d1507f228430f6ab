// Stand-in for the settings SDK's settings storage (see README).
package g.main;

import android.content.Context;
import android.content.SharedPreferences;

/** Puts are kept until apply(). */
public class ahr {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public ahr(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
