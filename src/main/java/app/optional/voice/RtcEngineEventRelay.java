/*
 * Receives events from the RTC engine's handler and passes each one on to two receivers. The first
 * is a RoomListener, which may be null and is checked before every call. The second is a
 * VoiceCallbackDispatcher, which every forwarding method uses without a check. Most overrides call
 * the base handler first, then log, then forward, and many do nothing beyond the base call. In
 * onError, error codes split into three paths, and describeError turns a code into the name that
 * both receivers see. Speaker volume arrays are converted to VolumeInfo before they reach the
 * dispatcher, and engine log reports go to the SDK monitor.
 */
package app.optional.voice;

import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import org.json.JSONObject;

/**
 * Relays RTC engine events to the room listener and the callback dispatcher.
 */
class RtcEngineEventRelay extends IRtcEngineEventHandler {

    /**
     * Log tag passed with every message this relay writes through RtcLogger.
     */
    private static final String TAG = "{gsdk_voice}";

    /**
     * May be null; each use is guarded, so with no listener the events still reach the dispatcher.
     */
    private RoomListener roomListener;
    /**
     * Must be non-null, because dispatchJoinSuccess, dispatchError and the other dispatcher calls
     * here use it with no check.
     */
    private VoiceCallbackDispatcher dispatcher;

    /**
     * Neither argument is validated; the relay keeps the same listener and dispatcher the caller
     * passed in.
     */
    RtcEngineEventRelay(RoomListener roomListener, VoiceCallbackDispatcher dispatcher) {
        this.roomListener = roomListener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        RtcLogger.d(TAG, "RtcVoice: on join room success, uid :" + uid);
        // The dispatcher is called before the listener. When this runs off the main thread, the
        // dispatcher posts its call, so the listener's onJoinRoom may run before the callback's
        // onSuccess.
        dispatcher.dispatchJoinSuccess(channel, uid, elapsed);
        if (roomListener != null)
            roomListener.onJoinRoom(channel, uid);
    }

    @Override
    public void onError(int err) {
        RtcLogger.d(TAG, "RtcVoice: ocur error, errorCode : " + err);
        // -1000 (INVALID_TOKEN in describeError) is handled on its own path. It is only logged and
        // reported to the listener through onTokenExpired. The callback gets no error and
        // onFatalError is not called.
        if (err == -1000) {
            RtcLogger.d(TAG, "RtcVoice: token is expire, it is need to request token again.");
            if (roomListener != null)
                roomListener.onTokenExpired();
            return;
        }

        // For this set of codes the listener gets onError with the same description the callback
        // receives, and onFatalError is not called. Every other code reaches the callback and
        // then triggers onFatalError on the listener.
        if (err == -1002 || err == -1003 || err == -1022 || err == 1023 || err == -1024) {
            // Example: -1022 gives NO_RECORD_VOICE_PERMISSION, which the listener receives before
            // the dispatcher is called.
            String errorMessage = describeError(err);

            if (roomListener != null)
                roomListener.onError(err, errorMessage);

            dispatcher.dispatchError(err, errorMessage);
        } else {
            // Example: -1004 is outside the set above, so the callback gets (-1004,
            // DUPLICATE_LOGIN) and then the listener gets onFatalError with no code. An unmapped
            // code such as -1 reaches the callback as UNKOWN.
            dispatcher.dispatchError(err, describeError(err));

            if (roomListener != null)
                roomListener.onFatalError();
        }
    }

    /**
     * Maps an engine error code to a fixed name. Any code without a case falls to the default, so
     * the result is never null.
     */
    private String describeError(int err) {
        String errorMessage;
        switch (err) {
            case -1006:
                errorMessage = "USER_CHANNEL_ID";
                break;
            case -1000:
                //Token 不存在或非法
                errorMessage = "INVALID_TOKEN";
                break;
            case -1001:
                //加入房间异常
                errorMessage = "JOIN_ROOM_ERROR";
                break;
            case -1002:
                //没有权限推流
                errorMessage = "NO_PUBLISH_PERMISSION";
                break;
            case -1003:
                //没有权限订阅音视频流，订阅失败
                errorMessage = "NO_SUBSCRIBE_PERMISSION";
                break;
            case -1004:
                //重复登录
                errorMessage = "DUPLICATE_LOGIN";
                break;
            case -1005:
                //getRoom服务器返回异常数据
                errorMessage = "GET_ROOM_INVALID_RESPONSE";
                break;
            case -1010:
                //服务器返回的SDP字符串异常
                errorMessage = "INVALID_SDP";
                break;
            case -1020:
                //通话设备初始化失败
                errorMessage = "ADM_INIT_FAILE";
                break;
            case -1021:
                //startCall调用未成功
                errorMessage = "START_CALL";
                break;
            case -1022:
                //没有音频权限
                errorMessage = "NO_RECORD_VOICE_PERMISSION";
                break;
            case -1024:
                //开启麦克风录制失败
                errorMessage = "RECORDING_START_FAIL";
                break;
            case -1050:
                //网络连接失败
                errorMessage = "NO_NETWORK";
                break;
            case 1023:
                errorMessage = "NO_MODIFY_PERMISSION";
                break;
            default:
                errorMessage = "UNKOWN";
                break;
        }
        return errorMessage;
    }

    @Override
    public void onInviteFailed(String channelId, String uid, int reason) {
        super.onInviteFailed(channelId, uid, reason);
    }

    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
        // Network quality goes only to the callback, with both quality values passed unchanged.
        dispatcher.dispatchNetworkQuality(uid, txQuality, rxQuality);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        RtcLogger.d(TAG, "RtcVoice: rejoin room success, roomid: %s, uid: %s", channel, uid);
        // A rejoin reaches the callback through the same dispatchJoinSuccess as a first join, so
        // the callback cannot tell the two apart; only the listener gets a separate
        // onRejoinRoomSuccess.
        dispatcher.dispatchJoinSuccess(channel, uid, elapsed);
        if (roomListener != null)
            roomListener.onRejoinRoomSuccess(channel, uid);
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        RtcLogger.d(TAG, "RtcVoice: onWarning, warn : " + warn);
    }

    @Override
    public void onApiCallExecuted(String api, int error) {
        super.onApiCallExecuted(api, error);
    }

    @Override
    public void onAudioQuality(String uid, int quality, short delay, short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
    }

    /**
     * Leaving the room tells the listener onLeaveRoom. Nothing is sent to the callback from
     * here.
     */
    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats rtcStats) {
        super.onLeaveChannel(rtcStats);
        RtcLogger.d(TAG, "RtcVoice: on leave room.");
        if (roomListener != null)
            roomListener.onLeaveRoom();
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {
        super.onRtcStats(rtcStats);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
        // A null array is dropped here because dispatchAudioVolume reads speakers.length without a
        // check.
        if (speakers == null)
            return;
        // The output has the same length as the input, and null entries stay null, so index i
        // still matches speaker i. Example: three speakers with the second one null give [info,
        // null, info].
        VolumeInfo[] speakerVolumeInfo = new VolumeInfo[speakers.length];
        for (int i = 0; i < speakers.length; i++) {
            if (speakers[i] != null) {
                speakerVolumeInfo[i] = new VolumeInfo(speakers[i].uid, speakers[i].volume);
            }
        }
        dispatcher.dispatchAudioVolume(speakerVolumeInfo, totalVolume);
    }

    @Override
    public void onLastmileQuality(int quality) {
        super.onLastmileQuality(quality);
    }

    /**
     * The callback is told first, then the listener receives the same uid and elapsed values.
     */
    @Override
    public void onUserJoined(final String uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        RtcLogger.d(TAG, "RtcVoice: onUserJoined, uid:%s.", uid);
        dispatcher.onUserJoined(uid, elapsed);

        if (roomListener != null)
            roomListener.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(String uid, int reason) {
        super.onUserOffline(uid, reason);
        RtcLogger.d(TAG, "RtcVoice: onUserOffline, uid:%s, reason : %d .", uid, reason);
        // Offline users are reported only to the callback; the listener is not told.
        dispatcher.dispatchUserOffline(uid, reason);
    }

    @Override
    public void onUserMuteAudio(String uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
        RtcLogger.d(TAG, "RtcVoice: onUserMuteAudio, uid:%s, muted:%s.", uid, muted);
        // Mute changes likewise go only to the callback.
        dispatcher.dispatchUserMuteAudio(uid, muted);
    }

    @Override
    public void onUserEnableAudio(String uid, boolean enabled) {
        super.onUserEnableAudio(uid, enabled);
    }

    @Override
    public void onUserEnableLocalAudio(String uid, boolean enabled) {
        super.onUserEnableLocalAudio(uid, enabled);
        // Only logged; nothing is forwarded to either receiver.
        RtcLogger.d(TAG, "RtcVoice: onUserEnableLocalAudio, uid :%s, enabled:%s.", uid, enabled);

    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        RtcLogger.d(TAG, "RtcVoice: onConnectionLost");
        // Connection loss goes only to the callback; the listener is not told and no error code is
        // dispatched.
        dispatcher.onConnectionLost();
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
    }


    @Override
    public void onConnectionBanned() {
        super.onConnectionBanned();
    }

    @Override
    public void onStreamMessage(String uid, int streamId, byte[] data) {
        super.onStreamMessage(uid, streamId, data);
    }

    @Override
    public void onStreamRemove(String uid, String streamId) {
        super.onStreamRemove(uid, streamId);
        RtcLogger.log(TAG, "RtcVoice: onStreamRemove, uid:%s", uid);
    }

    @Override
    public void onStreamMessageError(String streamId, int error, int missed, int cached, int rxKBitRate) {
        super.onStreamMessageError(streamId, error, missed, cached, rxKBitRate);
    }

    @Override
    public void onMediaEngineLoadSuccess() {
        super.onMediaEngineLoadSuccess();
    }

    @Override
    public void onMediaEngineStartCallSuccess() {
        super.onMediaEngineStartCallSuccess();
        RtcLogger.log(TAG, "RtcVoice: onMediaEngineStartCallSuccess");
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        super.onAudioRouteChanged(routing);
        RtcLogger.log(TAG, "RtcVoice: onAudioRouteChanged, routing:%d.", routing);
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        super.onFirstLocalAudioFrame(elapsed);
    }

    @Override
    public void onFirstRemoteAudioFrame(String uid, long elapsed) {
        super.onFirstRemoteAudioFrame(uid, elapsed);

        // Only the listener learns of the first remote audio frame, and the elapsed value is not
        // passed on.
        if (roomListener != null)
            roomListener.onFirstRemoteAudio(uid);
    }

    @Override
    public void onActiveSpeaker(String uid) {
        super.onActiveSpeaker(uid);
    }

    @Override
    public void onLogReport(String logType, JSONObject logJson) {
        super.onLogReport(logType, logJson);
        // A null log body never reaches SdkMonitorManager; the log type is passed on as given.
        if (logJson == null) {
            return;
        }
        SdkMonitorManager.INSTANCE.monitorCommonLog(logType, logJson);
    }

    @Override
    public void uploadLogFinished(boolean isSucc) {
        super.uploadLogFinished(isSucc);
    }

    @Override
    public void onSubscribe(String uid, boolean isSucc) {
        super.onSubscribe(uid, isSucc);
        // Subscribe results go only to the listener, with isSucc unchanged.
        if (roomListener != null)
            roomListener.onSubscribe(uid, isSucc);
    }

    @Override
    public void onUnSubscribe(String uid, boolean isNormal) {
        super.onUnSubscribe(uid, isNormal);
        RtcLogger.d(TAG, "[onUnSubscribe] uid: %s, isReconnect: %s", uid, isNormal);
        // The isNormal flag is logged and then forwarded unchanged to the listener's
        // onUnsubscribe; the callback is not told.
        if (roomListener != null)
            roomListener.onUnsubscribe(uid, isNormal);
    }
}
