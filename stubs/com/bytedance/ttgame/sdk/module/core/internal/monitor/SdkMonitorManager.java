// Plain stand-in for the SDK core's monitoring service (see README): it keeps the logs it is sent,
// in memory.
package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SdkMonitorManager {
    public static final SdkMonitorManager INSTANCE = new SdkMonitorManager();

    private final List<JSONObject> logs = new ArrayList<>();

    public synchronized void monitorCommonLog(String logType, JSONObject logJson) {
        logs.add(logJson);
    }

    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }
}
