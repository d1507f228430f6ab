// Stand-in for the settings SDK's request service (see README).
package com.bytedance.news.common.settings.api;

public interface RequestService {
    /** Runs on a worker thread; null when the settings could not be fetched. */
    SettingsData request();
}
