// Stand-in for the settings SDK's lazily built config (see README).
package com.bytedance.news.common.settings;

public interface LazyConfig {
    SettingsConfig create();
}
