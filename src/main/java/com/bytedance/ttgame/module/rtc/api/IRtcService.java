/*
 * Game-facing voice room API: init with an RtcConfig, join and leave rooms, mute, set role and
 * volumes, and set up team and range audio with a position.
 */
package com.bytedance.ttgame.module.rtc.api;

import android.app.Activity;

public interface IRtcService {

    void init(RtcConfig config);

    RtcConfig getRtcConfig();

    /**
     * Room events for this join are reported to callback.
     */
    void joinRoom(Activity activity, String roomId, String uid, String token, AudioCallback callback);

    void leaveRoom();

    int muteLocalAudio(boolean isMute);

    int muteAllUsers(boolean isMute);

    int muteUser(String uid, boolean isMute);

    int setClientRole(int role);

    void adjustRemoteAudioVolume(String uid, int volume);

    int adjustRecordingSignalVolume(int volume);

    int configTeamId(String teamId);

    int setAudioSendMode(RangeAudioMode mode);

    int setAudioReceiveMode(RangeAudioMode mode);

    int updateAudioRecvRange(int recvRange, int keepTime);

    int updateSelfPosition(int posX, int posY, int posZ);

    /**
     * Turns the room's local audio off (true) or on (false).
     */
    void disableMicrophone(boolean disable);
}
