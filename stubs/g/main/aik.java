// Stand-in for the settings SDK's context holder (see README).
package g.main;

import android.content.Context;

public class aik {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        aik.context = context;
    }
}
