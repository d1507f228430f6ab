// Plain stand-in for the SDK core's data holder and its analytics service (see README): it keeps the
// events it is sent, in memory.
package com.bytedance.ttgame.sdk.module.core.internal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SdkCoreData {
    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private final Config config = new Config();
    private final List<Event> sentLogs = new ArrayList<>();

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public synchronized void sendLog(String event, JSONObject params) {
        sentLogs.add(new Event(event, params));
    }

    public synchronized List<Event> sentLogs() {
        return new ArrayList<>(sentLogs);
    }

    public static class Config {
        public boolean mIsBoe;
    }

    public static class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }
}
