// Stand-in for the SDK core's location store (see README): the location saved as JSON in
// SharedPreferences, or null.
package app.main;

import android.content.Context;

import com.bytedance.ttgame.sdk.module.location.model.Location;
import com.google.gson.Gson;

public class LocationCommon {
    public static Location getLocationInfoFromSp(Context context) {
        String json = context.getSharedPreferences("gsdk_location", Context.MODE_PRIVATE).getString("location", null);
        return json == null ? null : new Gson().fromJson(json, Location.class);
    }
}
