/*
 * Runs one RTC voice session tied to an activity. joinRoom creates and configures the engine,
 * joins the channel and hooks cleanup to the activity lifecycle, and leaveRoom releases
 * everything. Engine callbacks arrive through the RoomListener methods and go to RtcEventReporter
 * for analytics, while errors and leave events reach the caller's AudioCallback through
 * VoiceCallbackDispatcher. Most control methods act only while rtcEngine is non-null and otherwise
 * return ERROR_CODE_FAILED. The stored mute flags and muted uid set copy each successful mute
 * call, so onActivityResumed can reapply them after onActivityPaused mutes everything.
 */
package app.optional.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.applog.AppLogContext;
import com.bytedance.ttgame.module.rtc.RtcService;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.ss.video.rtc.engine.RtcEngine;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RtcVoice implements RoomListener, VoiceEventListener {
    private static final int SUCCESS = 0;
    public static final int ERROR_CODE_FAILED = -1;
    private static final int ERROR_CODE_INVALID_STATE = -2;
    private static final int ERROR_CODE_ALREADY_IN_ROOM = -3;
    static final int ERROR_CODE_EMPTY_ROOMID  = -11;
    static final int ERROR_CODE_EMPTY_UID  = -12;

    private BroadcastReceiverManager broadcastManager;
    private Activity activity;
    private volatile String token;// Token用于判断生命周期回调是否属于当前房间
    private VoiceCallbackDispatcher audioCallbackWrapper;

    /**
     * Last mute states the engine accepted. onActivityResumed reapplies them and leaveRoom resets
     * them.
     */
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private Set<String> mutedUids = new HashSet<>();
    private RtcEngineEventRelay rtcEngineEventHandler;
    private RtcEngine rtcEngine;
    private RtcService rtcService;
    /**
     * Set when onError reports error -1024. While set, muteLocalAudio (when unmuting) and
     * setAudioSendMode (for team or world) re-enable local audio first. leaveRoom clears it.
     */
    private volatile boolean recordingFailed;
    private RtcEventReporter eventReporter;

    private String teamId;

    public RtcVoice(RtcService rtcService) {
        this.rtcService = rtcService;
        broadcastManager = new BroadcastReceiverManager(this);
    }

    /**
     * Leaves rtcService and broadcastManager unset. joinRoom and the lifecycle listener both need
     * them.
     */
    public RtcVoice() {
    }

    public void joinRoom(Activity activity, String roomId, String uid, String joinToken, AudioCallback audioCallback) {
        // A new token for each join lets the lifecycle listener registered below tell whether an
        // activity destroy belongs to the current room.
        token = UUID.randomUUID().toString();
        this.activity = activity;
        audioCallbackWrapper = new VoiceCallbackDispatcher(audioCallback);

        if (rtcEngine != null) {
            RtcLogger.i("{gsdk_voice}", "RtcVoice: rtcEngine isn't null.");
            audioCallbackWrapper.dispatchError(ERROR_CODE_ALREADY_IN_ROOM, "you are already in room.");
            return;
        }

        /**
         * 侦听Activity的生命周期, 用于回收RtcEngine
         */
        ActivityLifecycleRegistry.register(activity, new ActivityLifecycleListener(token));

        // A new reporter for each join, so first_joined and the per-user maps start fresh every
        // session.
        eventReporter = new RtcEventReporter(rtcService.getRtcConfig().getRtcAppId());
        eventReporter.reportJoinRoom(roomId, uid, joinToken);
        doJoinRoom(roomId, uid, joinToken);
    }

    private void doJoinRoom(String roomId, String uid, String joinToken) {
        // With an empty roomId or uid, the join event has already been reported and the lifecycle
        // listener registered, but no engine is created and no callback fires.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(uid)) {
            RtcLogger.d("{gsdk_voice}", "RtcVoice: perfrom join room, but roomId == null || uid = null.");
            return;
        }
        RtcLogger.i("{gsdk_voice}", "RtcVoice: perform join room.");

        initRtcEngineIfNull(activity);
        rtcEngine.startPreview();
        rtcEngine.joinChannel(joinToken, roomId, null, uid);

        // Speakerphone is turned off when a wired, A2DP or SCO headset is connected, and turned on
        // otherwise.
        rtcEngine.setEnableSpeakerphone(!isHeadsetConnected(activity.getApplicationContext()));
    }

    private void initRtcEngineIfNull(Context context) {
        if (rtcEngine != null) {
            RtcLogger.i("{gsdk_voice}", "RtcVoice: init RtcEngine, rtcEngine isn't null.");
            return;
        }

        rtcEngineEventHandler = new RtcEngineEventRelay(this, audioCallbackWrapper);

        RtcLogger.i("{gsdk_voice}","RtcVoice: RtcEngine create");
        final RtcConfig rtcConfig = rtcService.getRtcConfig();
        rtcEngine = RtcEngine.create(context.getApplicationContext(), rtcConfig.getRtcAppId(), rtcEngineEventHandler);

        rtcEngine.disableVideo();
        RtcEngine.setDeviceId(AppLogContext.getInstance().getServerDeviceId());
        rtcEngine.setChannelProfile(2);
        // teamId is read only here, at engine creation. An empty teamId gives general mode with
        // the configured client role. A non-empty one gives local-audio mode with that team id,
        // and no client role is set.
        if (TextUtils.isEmpty(teamId)) {
            rtcEngine.SetRtcMode(RtcEngine.RtcMode.RTC_MODE_GENERAL);
            rtcEngine.setClientRole(rtcConfig.getClientRole());
        } else {
            rtcEngine.SetRtcMode(RtcEngine.RtcMode.RTC_MODE_LOCAL_AUDIO);
            rtcEngine.SetTeamId(teamId);
        }
        rtcEngine.enableAudioVolumeIndication(rtcConfig.getVolumeIndicationInternal(), rtcConfig.getVolumeIndicationSmooth());
        rtcEngine.enableAudioQualityIndication(rtcConfig.isQualityIndication());

        rtcEngine.setDefaultMuteAllRemoteAudioStreams(rtcConfig.isDefaultMuteAllRemote());
        // The default route is not the speakerphone. doJoinRoom then sets the speakerphone from
        // the headset state after joining.
        rtcEngine.setDefaultAudioRouteToSpeakerPhone(false);
    }

    private void releaseRtcEngine() {
        if (rtcEngine != null) {
            RtcLogger.i("{gsdk_voice}", "RtcVoice: leaveChannel and destroy RtcEngine.");
            // The channel is left before the static destroy. Clearing the field makes every
            // engine-guarded method return failure afterwards.
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    public int setClientRole(int role) {
        if (rtcEngine != null) {
            return rtcEngine.setClientRole(role);
        }
        return ERROR_CODE_FAILED;
    }

    public int muteLocalAudio(boolean isMute) {
        if (rtcEngine != null) {
            // recordingFailed is not cleared here, so every unmute after a recording failure
            // re-enables local audio again.
            if (!isMute && recordingFailed) { // 开麦前操作
                RtcLogger.w("{gsdk_voice}", "need enable local audio, becase of enable micophone and recording failed once.");
                rtcEngine.enableLocalAudio(true);
            }

            int ret = rtcEngine.muteLocalAudioStream(isMute);
            // The stored flag changes only when the engine returns 0, so a failed call leaves the
            // state that onActivityResumed restores unchanged.
            if (ret == SUCCESS) {
                localAudioMuted = isMute;
                return SUCCESS;
            }
        }
        return ERROR_CODE_FAILED;
    }

    public int muteAllUsers(boolean isMute) {
        if (rtcEngine != null) {
            int ret = rtcEngine.muteAllRemoteAudioStreams(isMute);
            if (ret == SUCCESS) {
                allRemoteAudioMuted = isMute;
                return SUCCESS;
            }
        }
        return ERROR_CODE_FAILED;
    }

    public int muteUser(String uid, boolean isMute) {
        if (rtcEngine != null) {
            int ret = rtcEngine.muteRemoteAudioStream(uid, isMute);
            if (ret == SUCCESS) {
                // The set holds each muted uid once. Unmuting a uid that is not in it does nothing
                // to the set.
                if (isMute) {
                    mutedUids.add(uid);
                } else {
                    mutedUids.remove(uid);
                }
                return SUCCESS;
            }
        }
        return ERROR_CODE_FAILED;
    }

    public void leaveRoom() {
        // A non-null token marks an active room. Later calls, from destroy, onTokenExpired or
        // onFatalError, take the else branch and only report leave-channel to the callback.
        if (token != null) {
            // 设置token为null, 以免重复调用
            token = null;

            RtcLogger.i("{gsdk_voice}", "RtcVoice: perfrom leave room.");

            localAudioMuted = false;
            allRemoteAudioMuted = false;
            mutedUids.clear();

            // The engine is released before teamId is cleared. The next join then uses general
            // mode unless configTeamId is called again first.
            releaseRtcEngine();

            teamId = null;
            recordingFailed = false;

            // 注销Fragment生命周期监听
            ActivityLifecycleRegistry.unregister(activity);
            activity = null;
        } else {
            RtcLogger.i("{gsdk_voice}", "RtcVoice: rtcEngine has been released.");

            audioCallbackWrapper.dispatchLeaveChannel();
        }
    }

    /**
     * Unlike muteLocalAudio, this does not check or clear recordingFailed.
     */
    public void enableLocalAudio(boolean enable) {
        if (rtcEngine != null) {
            rtcEngine.enableLocalAudio(enable);
        }
    }

    @Override
    public void onSetupLocalVideo(Context context) {
    }

    @Override
    public void setSpeakerphoneEnabled(boolean value) {
        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(value);
        }
    }

    @Override
    public void onJoinRoom(String channel, String uid) {
        // "join" and "rejoin" end up in the event's extra field. Both calls mark first_joined
        // false for the rest of this reporter's life.
        eventReporter.onEventJoinRoomSuccess(channel, uid, "join");
    }

    @Override
    public void onRejoinRoomSuccess(String channel, String uid) {
        eventReporter.onEventJoinRoomSuccess(channel, uid, "rejoin");
    }

    @Override
    public void onUserJoined(String uid, int elapsed) {
        eventReporter.reportRemoteUserJoined(uid);
    }

    @Override
    public void onSubscribe(String uid, boolean success) {
        // The success flag is passed as firstSubscribe. A false value marks the user so that its
        // next first-audio reports first_joined true.
        eventReporter.reportRemoteUserSubscribe(uid, success);
    }

    @Override
    public void onUnsubscribe(String uid, boolean isNormal) {
        eventReporter.onEventUserUnSubscribe(uid, isNormal);
    }

    @Override
    public void onFirstRemoteAudio(String uid) {
        eventReporter.onEventFirstRemoteAudio(uid);
    }

    @Override
    public void onTokenExpired() {
        // Reads the field into a local because leaveRoom sets activity to null. The error is sent
        // at once and does not wait for the posted leaveRoom to run.
        final Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(this::leaveRoom);
        }
        audioCallbackWrapper.dispatchError(-1000, "token is expired.");
    }

    @Override
    public void onError(int err, String msg) {
        // 针对录音失败的处理, -1024: 录音启动失败
        if (err == -1024) {
            // Disabling local audio stops the failed recording. The flag makes the next unmute or
            // team/world send mode turn local audio back on.
            recordingFailed = true;
            if (rtcEngine != null) {
                RtcLogger.w("{gsdk_voice}", "onError: RECORDING_START_FAIL, disable local audio.");
                rtcEngine.enableLocalAudio(false);
            }
        }
    }

    @Override
    public void onFatalError() {
        // Leaves the room on the UI thread without sending an error. If no activity is held,
        // nothing happens.
        final Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(this::leaveRoom);
        }
    }

    @Override
    public void onLeaveRoom() {
        // Drops the relay reference, so the next engine creation builds a new relay.
        audioCallbackWrapper.dispatchLeaveChannel();
        rtcEngineEventHandler = null;
    }

    /**
     * Keeps the token of the join that registered it, so that its destroy handler can be matched
     * against later joins.
     */
    class ActivityLifecycleListener implements ActivityLifecycleCallbacks {
        private String mToken;

        public ActivityLifecycleListener(String token) {
            this.mToken = token;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Receivers are registered on start and unregistered on stop, so they stay active only
            // while the activity is visible.
            broadcastManager.registerReceivers(activity);
            RtcLogger.i("{gsdk_voice}", "RtcVoice: fragment onStart, rtc enableAudio.");
            if (rtcEngine != null) {
                rtcEngine.enableAudio();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            final RtcEngine engine = rtcEngine;
            if (engine != null) {
                RtcLogger.i("{gsdk_voice}", "RtcVoice: Fragment onResume, mDisableMicrophone=%s, mMuteAllUids=%s, mMuteUids=%s",
                        localAudioMuted, allRemoteAudioMuted, mutedUids.toString());
                // Reapplies the saved state after pause muted everything. Example: local muted,
                // all-remote false and uid "a" muted → the mute-all call unmutes every remote
                // stream, then the loop mutes "a" again. The per-uid calls must come after the
                // mute-all call.
                engine.muteLocalAudioStream(localAudioMuted);
                engine.muteAllRemoteAudioStreams(allRemoteAudioMuted);
                for (String uid : mutedUids) {
                    engine.muteRemoteAudioStream(uid, true);
                }
            }

            requestAudioFocus(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            final RtcEngine engine = rtcEngine;
            if (engine != null) {
                RtcLogger.i("{gsdk_voice}", "RtcVoice: fragment onPause, rtc muteLocalStream and muteAllRemoteStream.");
                // The saved flags are left unchanged, so resume can restore the user's own
                // choices.
                engine.muteLocalAudioStream(true);
                engine.muteAllRemoteAudioStreams(true);
            }

            abandonAudioFocus(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            broadcastManager.unregisterReceivers(activity);

            RtcLogger.d("{gsdk_voice}", "RtcVoice: fragment onStop, rtc disableAudio.");
            if (rtcEngine != null) {
                // Audio is disabled while stopped and enabled again in onActivityStarted.
                rtcEngine.disableAudio();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // After leaveRoom the token is null, and a later join makes a new one, so only the
            // listener of the current room leaves it.
            if ( mToken.equals(token) ) {
                RtcLogger.d("{gsdk_voice}", "RtcVoice: fragment onDestory, perform to leaveRoom.");
                leaveRoom();
            }
        }

        /**
         * Below API 26 this uses the deprecated listener-based call. From API 26 it uses an
         * AudioFocusRequest for AUDIOFOCUS_GAIN.
         */
        private void abandonAudioFocus(Context context) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT < 26) {
                    //noinspection deprecation
                    manager.abandonAudioFocus(null);
                } else {
                    manager.abandonAudioFocusRequest(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build());
                }
            }
        }

        /**
         * Asks for full focus gain each time the activity resumes. It is given up again on pause.
         */
        private void requestAudioFocus(Context context) {
            AudioManager manager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT < 26) {
                    //noinspection deprecation
                    manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                } else {
                    manager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build());
                }
            }
        }
    }


    /**
     * Any of a wired headset, Bluetooth A2DP or Bluetooth SCO counts as connected.
     */
    private boolean isHeadsetConnected(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() || am.isBluetoothScoOn();
    }

    public void adjustRemoteAudioVolume(String uid, int volume) {
        if (rtcEngine != null) {
            // Clamps to 0..100. For example 150 becomes 100 and -5 becomes 0. Without an engine
            // the call is silently ignored.
            if (volume < 0) {
                volume = 0;
            } else if (volume > 100) {
                volume = 100;
            }
            rtcEngine.AdjustRemoteAudioVolume(uid, volume);
        }
    }

    public int adjustRecordingSignalVolume(int volume) {
        if (rtcEngine != null) {
            // Unlike remote volume, this value is passed on without clamping.
            return rtcEngine.adjustRecordingSignalVolume(volume);
        }
        return ERROR_CODE_FAILED;
    }

    public int configTeamId(String teamId) {
        // Allowed only before the engine exists, since initRtcEngineIfNull reads teamId only at
        // creation.
        if (rtcEngine != null) {
            /**
             * 不允许在进房后, 设置team id
             */
            return ERROR_CODE_FAILED;
        }
        this.teamId = teamId;
        return SUCCESS;
    }

    public int setAudioSendMode(RangeAudioMode mode) {
        if (rtcEngine != null) {
            // Only team and world count as sending, so undefined does not turn local audio back
            // on.
            boolean enable = (mode == RangeAudioMode.RANGE_AUDIO_MODE_TEAM || mode == RangeAudioMode.RANGE_AUDIO_MODE_WORLD);
            if (enable && recordingFailed) {//如果打开team_world模式， 并且之前有录音失败的历史则重新打开麦克风
                RtcLogger.w("{gsdk_voice}", "need enable local audio, becase of AudioSendMode is team_world and recording failed once.");
                rtcEngine.enableLocalAudio(true);
            }
            return rtcEngine.SetAudioSendMode(convert(mode));
        }
        return ERROR_CODE_FAILED;
    }

    private RtcEngine.RangeAudioMode convert(RangeAudioMode mode) {
        // Undefined and any other value map to undefined. A null mode throws NullPointerException
        // at the switch.
        switch (mode) {
            case RANGE_AUDIO_MODE_TEAM:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_TEAM;
            case RANGE_AUDIO_MODE_WORLD:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_WORLD;
            case RANGE_AUDIO_MODE_UNDEFINED:
            default:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED;
        }
    }

    public int setAudioReceiveMode(RangeAudioMode mode) {
        if (rtcEngine != null) {
            // Returns the engine's result, or ERROR_CODE_FAILED when there is no engine.
            return rtcEngine.SetAudioRecvMode(convert(mode));
        }
        return ERROR_CODE_FAILED;
    }

    public int updateAudioRecvRange(int recvRange, int keepTime) {
        if (rtcEngine != null) {
            // Values go to the engine unchanged. Returns ERROR_CODE_FAILED when there is no
            // engine.
            return rtcEngine.UpdateAudioRecvRange(recvRange, keepTime);
        }
        return ERROR_CODE_FAILED;
    }

    public int updateSelfPosition(int posX, int posY, int posZ) {
        if (rtcEngine != null) {
            // Passes the position through unchanged. Returns ERROR_CODE_FAILED when there is no
            // engine.
            return rtcEngine.UpdateSelfPosition(posX, posY, posZ);
        }
        return ERROR_CODE_FAILED;
    }
}
