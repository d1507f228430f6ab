// Stand-in for the SDK core's settings update listener (see README).
package app.main;

import com.bytedance.news.common.settings.api.SettingsData;

public interface SettingsUpdateListener {
    void onSettingsUpdate(SettingsData data);
}
