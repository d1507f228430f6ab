// Stand-in for the settings SDK's per-id settings manager (see README).
package com.bytedance.news.common.settings;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.news.common.settings.api.SettingsData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.main.SettingsUpdateListener;
import g.main.aik;

/**
 * One manager per id. An update asks the config's request service on a worker thread and hands a
 * non-null answer to the listeners, on the main thread for those registered with mainThread true.
 */
public class IndividualManager {
    private static final Map<String, IndividualManager> MANAGERS = new ConcurrentHashMap<>();

    private final Map<SettingsUpdateListener, Boolean> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SettingsConfig config;

    public static IndividualManager obtainManager(String id) {
        return MANAGERS.computeIfAbsent(id, k -> new IndividualManager());
    }

    public void init(LazyConfig lazyConfig) {
        config = lazyConfig.create();
        aik.setContext(config.getContext());
    }

    public void registerListener(SettingsUpdateListener listener, boolean mainThread) {
        listeners.put(listener, mainThread);
    }

    public void unregisterListener(SettingsUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Every call fetches, so force changes nothing here.
     */
    public void updateSettings(boolean force) {
        new Thread(() -> {
            SettingsData data = config.getRequestService().request();
            if (data == null) return;
            for (Map.Entry<SettingsUpdateListener, Boolean> entry : listeners.entrySet()) {
                if (entry.getValue()) {
                    mainHandler.post(() -> entry.getKey().onSettingsUpdate(data));
                } else {
                    entry.getKey().onSettingsUpdate(data);
                }
            }
        }).start();
    }
}
