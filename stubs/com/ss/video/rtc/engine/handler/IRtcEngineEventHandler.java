// Plain stand-in for the RTC engine SDK's event handler (stand-in in stubs/, see README).
package com.ss.video.rtc.engine.handler;

import org.json.JSONObject;

/**
 * The engine's event callbacks, all no-ops to override.
 */
public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
    }

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;

        public AudioVolumeInfo() {
        }

        public AudioVolumeInfo(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }

    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onError(int err) {
    }

    public void onInviteFailed(String channelId, String uid, int reason) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onWarning(int warn) {
    }

    public void onApiCallExecuted(String api, int error) {
    }

    public void onAudioQuality(String uid, int quality, short delay, short lost) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    public void onUserOffline(String uid, int reason) {
    }

    public void onUserMuteAudio(String uid, boolean muted) {
    }

    public void onUserEnableAudio(String uid, boolean enabled) {
    }

    public void onUserEnableLocalAudio(String uid, boolean enabled) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionBanned() {
    }

    public void onStreamMessage(String uid, int streamId, byte[] data) {
    }

    public void onStreamRemove(String uid, String streamId) {
    }

    public void onStreamMessageError(String streamId, int error, int missed, int cached, int rxKBitRate) {
    }

    public void onMediaEngineLoadSuccess() {
    }

    public void onMediaEngineStartCallSuccess() {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstRemoteAudioFrame(String uid, long elapsed) {
    }

    public void onActiveSpeaker(String uid) {
    }

    public void onLogReport(String logType, JSONObject logJson) {
    }

    public void uploadLogFinished(boolean isSucc) {
    }

    public void onSubscribe(String uid, boolean isSucc) {
    }

    public void onUnSubscribe(String uid, boolean isNormal) {
    }
}
