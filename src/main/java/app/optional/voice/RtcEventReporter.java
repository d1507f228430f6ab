/*
 * Builds JSON analytics events for an RTC voice session, sends each through the SDK core log
 * channel and writes it to the local log. reportJoinRoom should run first: it stores the join
 * start time, room id and user id, which the later events reuse for their elapsed values and ids.
 * Per-remote-user maps keep the latest subscribe time and a first-joined flag. Subscribe and
 * unsubscribe events can set that flag to true, and first-remote-audio reads it and then resets it
 * to false. Every payload begins with the shared fields added by fillCommonParams.
 */
package app.optional.voice;

import android.os.SystemClock;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.video.rtc.engine.RtcEngine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcEventReporter {

    private static final String LOG_TAG = "{gsdk_voice}";

    private static final String EVENT_BEGIN_JOIN_ROOM = "rtc_join_channel";
    private static final String EVENT_JOIN_ROOM_SUCCESS = "rtc_join_channel_success";
    private static final String EVENT_REMOTE_USER_JOINED = "rtc_remote_user_joined";
    private static final String EVENT_REMOTE_USER_SUBSCRIBE = "rtc_remote_user_subscribe";
    private static final String EVENT_FIRST_REMOTE_AUDIO = "rtc_first_remote_audio";
    private static final String EVENT_REMOTE_USER_UNSUBSCRIBE = "rtc_remote_user_unsubscribe";

    /**
     * Static, so report_id keeps rising across every reporter instance for the life of the
     * process, starting at 1.
     */
    private static AtomicLong reportIdGenerator = new AtomicLong(1);

    private String rtcAppId;
    /**
     * Per instance: only the first join-success event after construction reports first_joined as
     * true.
     */
    private volatile boolean firstJoined = true;
    /**
     * Zero means no join has been reported yet, and the elapsed values fall back to 0.
     * uptimeMillis stops during deep sleep, so elapsed values leave that time out.
     */
    private long joinStartTime = 0;
    private String roomId;
    private String userId;

    /**
     * Keyed by remote user id. ConcurrentHashMap rejects null keys, so a null remoteUserId throws
     * NullPointerException here.
     */
    private Map<String, Long> remoteSubscribeTimes = new ConcurrentHashMap<>();
    private Map<String, Boolean> remoteFirstJoined = new ConcurrentHashMap<>();

    public RtcEventReporter(String rtcAppId) {
        this.rtcAppId = rtcAppId;
    }

    public void reportJoinRoom(String roomId, String userId, String joinToken) {
        joinStartTime = SystemClock.uptimeMillis();
        this.roomId = roomId;
        this.userId = userId;

        JSONObject data = new JSONObject();
        fillCommonParams(data);
        // Fallback log text, used if a later put throws. It holds only the common fields.
        String logParam = data.toString();
        try {
            data.put("room_id", roomId);
            data.put("user_id", userId);
            // 本地日志中不输出rtc_token
            logParam = data.toString();
            data.put("rtc_token", joinToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RtcLogger.d(LOG_TAG, "[rtc_join_channel] param: %s", logParam);
        SdkCoreData.getInstance().sendLog(EVENT_BEGIN_JOIN_ROOM, data);
    }

    /**
     * The report_id counter is advanced even if a later put throws, so ids can skip numbers but
     * never repeat.
     */
    private void fillCommonParams(JSONObject data) {
        try {
            data.put("rtc_app_id", rtcAppId);
            data.put("rtc_sdk_version", RtcEngine.getSdkVersion());
            data.put("rtc_timestamp", System.currentTimeMillis());
            data.put("report_id", reportIdGenerator.getAndIncrement());
            data.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onEventJoinRoomSuccess(String roomId, String userId, String operation) {
        // Example: join reported at uptime 10000 ms and success at 10850 ms gives an elapsed value
        // of 850. Without an earlier reportJoinRoom the value is 0.
        long elapsed = joinStartTime > 0 ? SystemClock.uptimeMillis() - joinStartTime : 0;
        JSONObject data = new JSONObject();
        fillCommonParams(data);
        try {
            data.put("room_id", roomId);
            data.put("user_id", userId);
            data.put("elapsed", elapsed);
            data.put("first_joined", firstJoined);
            data.put("extra", operation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared only after the payload is built, so this event still reports true.
        firstJoined = false;
        RtcLogger.d(LOG_TAG, "[rtc_join_channel_success] param: %s", data);
        SdkCoreData.getInstance().sendLog(EVENT_JOIN_ROOM_SUCCESS, data);
    }

    public void reportRemoteUserJoined(String remoteUserId) {
        long elapsed = joinStartTime > 0 ? SystemClock.uptimeMillis() - joinStartTime : 0;
        JSONObject data = new JSONObject();
        fillCommonParams(data);
        try {
            data.put("room_id", roomId);
            data.put("elapsed", elapsed);
            data.put("user_id", userId);
            data.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RtcLogger.d(LOG_TAG, "[rtc_remote_user_joined] param: %s", data);
        SdkCoreData.getInstance().sendLog(EVENT_REMOTE_USER_JOINED, data);
    }

    public void reportRemoteUserSubscribe(String remoteUserId, boolean firstSubscribe) {
        long elapsed = joinStartTime > 0 ? SystemClock.uptimeMillis() - joinStartTime : 0;
        // Overwritten on every subscribe, so later unsubscribe and first-audio elapsed values are
        // measured from the most recent subscribe.
        remoteSubscribeTimes.put(remoteUserId, SystemClock.uptimeMillis());
        if (!firstSubscribe) {
            remoteFirstJoined.put(remoteUserId, true);
        }
        JSONObject data = new JSONObject();
        fillCommonParams(data);
        try {
            data.put("room_id", roomId);
            data.put("elapsed", elapsed);
            data.put("user_id", userId);
            data.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RtcLogger.d(LOG_TAG, "[rtc_remote_user_subscribe] param: %s", data);
        SdkCoreData.getInstance().sendLog(EVENT_REMOTE_USER_SUBSCRIBE, data);
    }


    public void onEventUserUnSubscribe(String remoteUserId, boolean firstSubscribe) {
        // Elapsed time since this user's latest subscribe, or 0 if none was recorded. The stored
        // time is not removed here, so a resubscribe replaces it.
        long elapsed = remoteSubscribeTimes.containsKey(remoteUserId) ? SystemClock.uptimeMillis() - remoteSubscribeTimes.get(remoteUserId) : 0;
        if (!firstSubscribe) {
            remoteFirstJoined.put(remoteUserId, true);
        }

        JSONObject data = new JSONObject();
        fillCommonParams(data);
        try {
            data.put("room_id", roomId);
            data.put("elapsed", elapsed);
            data.put("user_id", userId);
            data.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RtcLogger.d(LOG_TAG, "[rtc_remote_user_unsubscribe] param: %s", data);
        SdkCoreData.getInstance().sendLog(EVENT_REMOTE_USER_UNSUBSCRIBE, data);
    }

    public void onEventFirstRemoteAudio(String remoteUserId) {
        long elapsed = remoteSubscribeTimes.containsKey(remoteUserId) ? SystemClock.uptimeMillis() - remoteSubscribeTimes.get(remoteUserId) : 0;

        JSONObject data = new JSONObject();
        fillCommonParams(data);
        try {
            data.put("room_id", roomId);
            data.put("elapsed", elapsed);
            // A missing entry counts as true. Example: first audio from user "a" reports true and
            // stores false. A second first-audio from "a" reports false unless a subscribe or
            // unsubscribe called with firstSubscribe false has set the entry back to true in
            // between.
            data.put("first_joined", remoteFirstJoined.containsKey(remoteUserId) ? remoteFirstJoined.get(remoteUserId) : true);
            data.put("user_id", userId);
            data.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        remoteFirstJoined.put(remoteUserId, false);
        RtcLogger.d(LOG_TAG, "[rtc_first_remote_audio] param: %s", data);
        SdkCoreData.getInstance().sendLog(EVENT_FIRST_REMOTE_AUDIO, data);
    }
}
