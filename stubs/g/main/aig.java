// Stand-in for the settings SDK's exposed-settings manager (see README).
package g.main;

import android.content.Context;

public class aig {
    private final Context context;

    private aig(Context context) {
        this.context = context;
    }

    public static aig bH(Context context) {
        return new aig(context);
    }
}
