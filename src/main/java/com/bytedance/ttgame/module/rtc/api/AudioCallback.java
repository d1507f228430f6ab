package com.bytedance.ttgame.module.rtc.api;

/**
 * The game's listener for voice room events, called on the main thread.
 */
public interface AudioCallback {

    void onSuccess(AudioResult result);

    void onError(int code, String message);

    void onUserMuteAudio(String uid, boolean muted);

    void onUserOffline(String uid, int reason);

    void onNetworkQuality(String uid, int txQuality, int rxQuality);

    void onLeaveChannel();

    void onUserJoined(String uid, int elapsed);

    void onConnectionLost();

    void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume);
}
