/*
 * Implements IRtcService by storing the RtcConfig from init and forwarding each room, mute, role,
 * volume, team, range-audio and position call to a single RtcVoice. Where the interface returns an
 * int, RtcVoice's result is passed back unchanged. RtcVoice is handed this service when it is
 * built, and getRtcConfig returns null until init has run.
 */
package com.bytedance.ttgame.module.rtc;

import android.app.Activity;

import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;

import app.optional.voice.RtcVoice;

/**
 * The voice room module's service: keeps the config and passes the game's room calls to one
 * RtcVoice.
 */
public class RtcService implements IRtcService {

    private RtcConfig rtcConfig;
    /**
     * Built together with the service and before init, so RtcVoice exists while rtcConfig may
     * still be null.
     */
    private final RtcVoice rtcVoice = new RtcVoice(this);

    public RtcService() {
    }

    @Override
    public void init(RtcConfig config) {
        // A later init replaces the stored config, and the same RtcVoice stays in use.
        this.rtcConfig = config;
    }

    @Override
    public RtcConfig getRtcConfig() {
        return rtcConfig;
    }

    @Override
    public void joinRoom(Activity activity, String roomId, String uid, String token, AudioCallback callback) {
        rtcVoice.joinRoom(activity, roomId, uid, token, callback);
    }

    @Override
    public void leaveRoom() {
        rtcVoice.leaveRoom();
    }

    @Override
    public int muteLocalAudio(boolean isMute) {
        return rtcVoice.muteLocalAudio(isMute);
    }

    @Override
    public int muteAllUsers(boolean isMute) {
        return rtcVoice.muteAllUsers(isMute);
    }

    @Override
    public int muteUser(String uid, boolean isMute) {
        return rtcVoice.muteUser(uid, isMute);
    }

    @Override
    public int setClientRole(int role) {
        return rtcVoice.setClientRole(role);
    }

    @Override
    public void adjustRemoteAudioVolume(String uid, int volume) {
        // Unlike adjustRecordingSignalVolume, this returns nothing to the caller.
        rtcVoice.adjustRemoteAudioVolume(uid, volume);
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        return rtcVoice.adjustRecordingSignalVolume(volume);
    }

    @Override
    public int configTeamId(String teamId) {
        return rtcVoice.configTeamId(teamId);
    }

    @Override
    public int setAudioSendMode(RangeAudioMode mode) {
        return rtcVoice.setAudioSendMode(mode);
    }

    @Override
    public int setAudioReceiveMode(RangeAudioMode mode) {
        return rtcVoice.setAudioReceiveMode(mode);
    }

    @Override
    public int updateAudioRecvRange(int recvRange, int keepTime) {
        return rtcVoice.updateAudioRecvRange(recvRange, keepTime);
    }

    @Override
    public int updateSelfPosition(int posX, int posY, int posZ) {
        return rtcVoice.updateSelfPosition(posX, posY, posZ);
    }

    @Override
    public void disableMicrophone(boolean disable) {
        // The flag is inverted here: disableMicrophone(true) becomes enableLocalAudio(false), and
        // false becomes true.
        rtcVoice.enableLocalAudio(!disable);
    }
}
