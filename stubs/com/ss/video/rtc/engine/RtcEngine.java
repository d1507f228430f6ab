// Plain stand-in for the RTC engine SDK (stand-in in stubs/, see README).
package com.ss.video.rtc.engine;

import android.content.Context;

import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One engine at a time. Every call is recorded as "name(arg1, arg2...)" and answers 0; joining and
 * leaving answer the handler from a worker thread.
 */
public class RtcEngine {

    public enum RtcMode {
        RTC_MODE_GENERAL,
        RTC_MODE_LOCAL_AUDIO
    }

    public enum RangeAudioMode {
        RANGE_AUDIO_MODE_UNDEFINED,
        RANGE_AUDIO_MODE_TEAM,
        RANGE_AUDIO_MODE_WORLD
    }

    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static RtcEngine instance;
    private static IRtcEngineEventHandler handler;

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler eventHandler) {
        call("create", appId);
        handler = eventHandler;
        if (instance == null) {
            instance = new RtcEngine();
        }
        return instance;
    }

    public static synchronized void destroy() {
        call("destroy");
        instance = null;
    }

    public static void setDeviceId(String deviceId) {
        call("setDeviceId", deviceId);
    }

    public static String getSdkVersion() {
        // A fixed string in this stub, unlike the SDK, which reports the version of its loaded
        // engine library.
        return "stub-1.0";
    }

    /** The calls made so far, oldest first. */
    public static List<String> calls() {
        return CALLS;
    }

    /** The handler given to the last create, to play engine events. */
    public static IRtcEngineEventHandler handler() {
        return handler;
    }

    private static int call(String name, Object... args) {
        String list = Arrays.deepToString(args);
        CALLS.add(name + "(" + list.substring(1, list.length() - 1) + ")");
        return 0;
    }

    public int disableVideo() {
        return call("disableVideo");
    }

    public int setChannelProfile(int profile) {
        return call("setChannelProfile", profile);
    }

    public int SetRtcMode(RtcMode mode) {
        return call("SetRtcMode", mode);
    }

    public int setClientRole(int role) {
        return call("setClientRole", role);
    }

    public int SetTeamId(String teamId) {
        return call("SetTeamId", teamId);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return call("enableAudioVolumeIndication", interval, smooth);
    }

    public int enableAudioQualityIndication(boolean enable) {
        return call("enableAudioQualityIndication", enable);
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        return call("setDefaultMuteAllRemoteAudioStreams", mute);
    }

    public int setDefaultAudioRouteToSpeakerPhone(boolean speakerphone) {
        return call("setDefaultAudioRouteToSpeakerPhone", speakerphone);
    }

    public int startPreview() {
        return call("startPreview");
    }

    public int joinChannel(String token, String roomId, String info, String uid) {
        call("joinChannel", token, roomId, info, uid);
        final IRtcEngineEventHandler eventHandler = handler;
        // No connection is made in this stub: the handler is told of success, with an elapsed time
        // of 0, on a new thread whatever the token or room, whereas the real engine first joins
        // the room over the network.
        new Thread(() -> eventHandler.onJoinChannelSuccess(roomId, uid, 0)).start();
        return 0;
    }

    public int setEnableSpeakerphone(boolean enable) {
        return call("setEnableSpeakerphone", enable);
    }

    public int leaveChannel() {
        call("leaveChannel");
        final IRtcEngineEventHandler eventHandler = handler;
        new Thread(() -> eventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats())).start();
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        return call("muteLocalAudioStream", mute);
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        return call("muteAllRemoteAudioStreams", mute);
    }

    public int muteRemoteAudioStream(String uid, boolean mute) {
        return call("muteRemoteAudioStream", uid, mute);
    }

    public int enableLocalAudio(boolean enable) {
        return call("enableLocalAudio", enable);
    }

    public int enableAudio() {
        return call("enableAudio");
    }

    public int disableAudio() {
        return call("disableAudio");
    }

    public int AdjustRemoteAudioVolume(String uid, int volume) {
        return call("AdjustRemoteAudioVolume", uid, volume);
    }

    public int adjustRecordingSignalVolume(int volume) {
        return call("adjustRecordingSignalVolume", volume);
    }

    public int SetAudioSendMode(RangeAudioMode mode) {
        return call("SetAudioSendMode", mode);
    }

    public int SetAudioRecvMode(RangeAudioMode mode) {
        return call("SetAudioRecvMode", mode);
    }

    public int UpdateAudioRecvRange(int range, int keepTime) {
        return call("UpdateAudioRecvRange", range, keepTime);
    }

    public int UpdateSelfPosition(int x, int y, int z) {
        return call("UpdateSelfPosition", x, y, z);
    }
}
