/*
 * Exercises the RTC service, obtained through ServiceManager, against a fake RtcEngine that logs
 * each engine call as a string, and a proxy AudioCallback that logs each callback with its
 * arguments. setUp initializes the service from a full RtcConfig, notes how many analytics events
 * were already sent, and clears the engine log. tearDown leaves the room and, when that reached
 * the engine, waits for onLeaveChannel. The tests check the join call sequence, the -1 answers
 * outside a room, the thread on which engine events are delivered, lifecycle and headset
 * reactions, and team mode.
 */
package com.bytedance.ttgame.module.rtc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.applog.AppLogContext;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.AudioVolumeInfo;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.bytedance.ttgame.module.rtc.broadcast.HeadSetBroadcast;
import com.bytedance.ttgame.module.rtc.broadcast.VolumeBroadcast;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.video.rtc.engine.RtcEngine;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import app.optional.voice.RtcVoice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class RtcServiceTest {
    /**
     * A distinctive token so the test can show that it never appears in the log output.
     */
    private static final String TOKEN = "secret-token";
    /**
     * Copy-on-write because callbacks may be appended while assertions iterate the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set once any callback runs off the main looper. It is volatile because the proxy can run on
     * an engine thread.
     */
    private volatile boolean offMain;
    private final AudioCallback callback = (AudioCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{AudioCallback.class}, (p, m, a) -> {
                offMain |= Looper.myLooper() != Looper.getMainLooper();
                StringBuilder s = new StringBuilder(m.getName());
                for (Object o : a == null ? new Object[0] : a) {
                    // An AudioResult is shown as room/user, for example onSuccess room1/u1, and a
                    // volume array as its first entry's uid:volume.
                    s.append(' ').append(o instanceof AudioResult ? ((AudioResult) o).getRoomId() + "/" + ((AudioResult) o).getUserId()
                            : o instanceof AudioVolumeInfo[] ? ((AudioVolumeInfo[]) o)[0].uid + ":" + ((AudioVolumeInfo[]) o)[0].volume : o);
                }
                events.add(s.toString());
                return null;
            });
    private final IRtcService rtc = ServiceManager.get().getService(IRtcService.class);
    private final List<String> calls = RtcEngine.calls();
    private ActivityController<Activity> controller;
    /**
     * The number of analytics events sent before the test, so sent() returns only the ones the
     * test caused.
     */
    private int logs0;

    @Before
    public void setUp() {
        rtc.init(new RtcConfig.Builder().setRtcAppId("app").setClientRole(2).setVolumeIndicationInternal(300)
                .setVolumeIndicationSmooth(3).setQualityIndication(true).setDefaultMuteAllRemote(true).build());
        controller = Robolectric.buildActivity(Activity.class).setup();
        logs0 = SdkCoreData.getInstance().sentLogs().size();
        calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        calls.clear();
        events.clear();
        rtc.leaveRoom();
        // Waits for the callback only when this leave actually reached the engine.
        if (calls.contains("leaveChannel()")) await(() -> events.contains("onLeaveChannel"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling and 5 ms sleeps, then one final idle so callbacks posted
        // during the last round are delivered before the check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private List<SdkCoreData.Event> sent() {
        List<SdkCoreData.Event> all = SdkCoreData.getInstance().sentLogs();
        return all.subList(logs0, all.size());
    }

    private JSONObject last(String name) {
        // Returns the params of the latest event with this name; get() throws if none was sent.
        return sent().stream().filter(e -> e.name.equals(name)).reduce((a, b) -> b).get().params;
    }

    private void join() throws InterruptedException {
        // Counts the successes already logged, so the wait requires a new one rather than one left
        // over from an earlier join.
        long n = sent().stream().filter(e -> e.name.equals("rtc_join_channel_success")).count();
        events.clear();
        rtc.joinRoom(controller.get(), "room1", "u1", TOKEN, callback);
        await(() -> events.contains("onSuccess room1/u1")
                && sent().stream().filter(e -> e.name.equals("rtc_join_channel_success")).count() > n);
    }

    private void leave() throws InterruptedException {
        events.clear();
        rtc.leaveRoom();
        await(() -> events.contains("onLeaveChannel"));
    }

    /**
     * Counts the registered headset and volume receivers, which follow the activity's start and
     * stop.
     */
    private long rtcReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof HeadSetBroadcast || w.broadcastReceiver instanceof VolumeBroadcast).count();
    }

    @Test
    public void joinRoomSetsTheEngineUpFromTheConfigAndReportsTheJoin() throws Exception {
        join();
        // A second join while in a room is refused with -3 and adds no engine calls.
        rtc.joinRoom(controller.get(), "room2", "u1", TOKEN, callback);
        assertEquals("onError -3 you are already in room.", events.get(events.size() - 1));
        // The engine calls follow the config: role 2, volume indication 300/3, quality indication,
        // and muting all remote streams by default. joinChannel takes the token, room, null and
        // user, in that order.
        assertEquals(asList("create(app)", "disableVideo()", "setDeviceId(" + AppLogContext.getInstance().getServerDeviceId() + ")",
                "setChannelProfile(2)", "SetRtcMode(RTC_MODE_GENERAL)", "setClientRole(2)", "enableAudioVolumeIndication(300, 3)",
                "enableAudioQualityIndication(true)", "setDefaultMuteAllRemoteAudioStreams(true)", "setDefaultAudioRouteToSpeakerPhone(false)",
                "startPreview()", "joinChannel(" + TOKEN + ", room1, null, u1)", "setEnableSpeakerphone(true)"), calls);
        JSONObject join = last("rtc_join_channel"), success = last("rtc_join_channel_success");
        assertEquals("room1 u1 " + TOKEN, join.get("room_id") + " " + join.get("user_id") + " " + join.get("rtc_token"));
        assertEquals("room1 u1 true", success.get("room_id") + " " + success.get("user_id") + " " + success.get("first_joined"));
        // The join parameters are logged, but the token must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("[rtc_join_channel] param") && l.msg.contains("\"room_id\":\"room1\"")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(TOKEN)));
    }

    @Test
    public void anEmptyRoomIdOrUidCreatesNoEngine() {
        // An empty room id or uid is rejected before any engine is created.
        rtc.joinRoom(controller.get(), "", "u1", TOKEN, callback);
        rtc.leaveRoom();
        rtc.joinRoom(controller.get(), "room1", "", TOKEN, callback);
        assertFalse(calls.toString().contains("create"));
    }

    @Test
    public void mutesRoleVolumesAndRangeReachTheEngineOnlyInARoom() throws Exception {
        join();
        calls.clear();
        // Inside a room, each of the nine calls answers 0. The supplier is reused after leaving,
        // when each one answers -1.
        Supplier<String> answers = () -> asList(rtc.muteLocalAudio(true), rtc.muteAllUsers(true), rtc.muteUser("u2", true),
                rtc.setClientRole(1), rtc.adjustRecordingSignalVolume(80), rtc.setAudioSendMode(RangeAudioMode.RANGE_AUDIO_MODE_TEAM),
                rtc.setAudioReceiveMode(RangeAudioMode.RANGE_AUDIO_MODE_WORLD), rtc.updateAudioRecvRange(10, 5),
                rtc.updateSelfPosition(1, 2, 3)).toString();
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0]", answers.get());
        // Setting a team id is refused while in a room.
        assertEquals(-1, rtc.configTeamId("t"));
        // Remote volume is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        rtc.adjustRemoteAudioVolume("u2", 150);
        rtc.adjustRemoteAudioVolume("u2", -5);
        rtc.adjustRemoteAudioVolume("u2", 50);
        assertEquals(asList("muteLocalAudioStream(true)", "muteAllRemoteAudioStreams(true)", "muteRemoteAudioStream(u2, true)",
                "setClientRole(1)", "adjustRecordingSignalVolume(80)", "SetAudioSendMode(RANGE_AUDIO_MODE_TEAM)",
                "SetAudioRecvMode(RANGE_AUDIO_MODE_WORLD)", "UpdateAudioRecvRange(10, 5)", "UpdateSelfPosition(1, 2, 3)",
                "AdjustRemoteAudioVolume(u2, 100)", "AdjustRemoteAudioVolume(u2, 0)", "AdjustRemoteAudioVolume(u2, 50)"), calls);
        leave();
        assertEquals("[-1, -1, -1, -1, -1, -1, -1, -1, -1]", answers.get());
    }

    @Test
    public void engineEventsReachTheCallbackOnTheMainThread() throws Exception {
        join();
        IRtcEngineEventHandler h = RtcEngine.handler();
        events.clear();
        // Engine events fired from another thread reach the callback in order, and offMain shows
        // that they arrive only on the main thread.
        Thread engine = new Thread(() -> {
            h.onUserJoined("u2", 5);
            h.onUserOffline("u2", 1);
            h.onUserMuteAudio("u2", true);
            h.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{new IRtcEngineEventHandler.AudioVolumeInfo("u2", 40)}, 40);
            h.onNetworkQuality("u2", 1, 2);
            h.onConnectionLost();
            h.onError(-1024);
        });
        engine.start();
        engine.join();
        await(() -> events.size() == 7);
        assertEquals(asList("onUserJoined u2 5", "onUserOffline u2 1", "onUserMuteAudio u2 true", "onAudioVolumeIndication u2:40 40",
                "onNetworkQuality u2 1 2", "onConnectionLost", "onError -1024 RECORDING_START_FAIL"), events);
        // The -1024 error also turned local audio off, so the next muteLocalAudio(false)
        // re-enables it before unmuting.
        assertTrue(calls.contains("enableLocalAudio(false)"));
        calls.clear();
        rtc.muteLocalAudio(false);
        assertEquals(asList("enableLocalAudio(true)", "muteLocalAudioStream(false)"), calls);

        calls.clear();
        events.clear();
        // For -1000, the service reports token expiry and then leaves and destroys the engine on
        // its own.
        new Thread(() -> h.onError(-1000)).start();
        await(() -> events.containsAll(asList("onError -1000 token is expired.", "onLeaveChannel")));
        assertEquals(asList("leaveChannel()", "destroy()"), calls);
        assertFalse(offMain);
    }

    @Test
    public void activityLifecycleAndHeadsetDriveTheRoom() throws Exception {
        join();
        rtc.muteUser("u2", true);
        calls.clear();
        // pause mutes local audio and all remote audio. resume unmutes both and then reapplies the
        // per-user mute on u2.
        controller.pause();
        assertEquals(asList("muteLocalAudioStream(true)", "muteAllRemoteAudioStreams(true)"), calls);
        calls.clear();
        controller.resume();
        assertEquals(asList("muteLocalAudioStream(false)", "muteAllRemoteAudioStreams(false)", "muteRemoteAudioStream(u2, true)"), calls);
        // stop disables audio and unregisters both receivers. start enables audio again and
        // registers them again.
        controller.pause().stop();
        assertEquals("disableAudio()", calls.get(calls.size() - 1));
        assertEquals(0, rtcReceivers());
        calls.clear();
        controller.start();
        Context app = RuntimeEnvironment.getApplication();
        // Plugging a headset in (state 1) turns the speakerphone off, and unplugging it turns the
        // speakerphone back on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("enableAudio()", "setEnableSpeakerphone(false)", "setEnableSpeakerphone(true)"), calls);
        calls.clear();
        // rtcVoice is reached by reflection so setSpeakerphoneEnabled can be called directly; it
        // passes straight to the engine.
        Field voice = RtcService.class.getDeclaredField("rtcVoice");
        voice.setAccessible(true);
        ((RtcVoice) voice.get(rtc)).setSpeakerphoneEnabled(false);
        assertEquals(asList("setEnableSpeakerphone(false)"), calls);
        assertEquals(2, rtcReceivers());
        calls.clear();
        events.clear();
        // Destroying the activity leaves the channel and destroys the engine, right after stop has
        // disabled audio.
        controller.stop().destroy();
        assertEquals(asList("disableAudio()", "leaveChannel()", "destroy()"), calls);
        await(() -> events.contains("onLeaveChannel"));
    }

    @Test
    public void leaveRoomReleasesTheEngineAndALaterLeaveOnlyTellsTheCallback() throws Exception {
        join();
        calls.clear();
        leave();
        // A leave outside a room makes no engine calls but still sends onLeaveChannel.
        rtc.leaveRoom();
        assertEquals(asList("leaveChannel()", "destroy()"), calls);
        assertEquals(asList("onLeaveChannel", "onLeaveChannel"), events);
        assertEquals(-1, rtc.muteLocalAudio(true));
    }

    @Test
    public void disableMicrophoneTurnsLocalAudioOffAndOn() throws Exception {
        join();
        calls.clear();
        rtc.disableMicrophone(true);
        rtc.disableMicrophone(false);
        assertEquals(asList("enableLocalAudio(false)", "enableLocalAudio(true)"), calls);
    }

    @Test
    public void teamIdMutesAndRecordingFailureLastOneRoom() throws Exception {
        // A team id set outside a room succeeds. The next join then uses local-audio mode with
        // that team and no setClientRole.
        assertEquals(0, rtc.configTeamId("t"));
        join();
        assertTrue(calls.containsAll(asList("SetRtcMode(RTC_MODE_LOCAL_AUDIO)", "SetTeamId(t)")));
        assertFalse(calls.toString().contains("setClientRole"));
        rtc.muteLocalAudio(true);
        rtc.muteAllUsers(true);
        rtc.muteUser("u2", true);
        // The mutes, the team id and the recording failure last only for that room. The next join
        // uses general mode and role 2, and resume only unmutes, without muting u2 again or
        // re-enabling local audio.
        RtcEngine.handler().onError(-1024);
        leave();
        calls.clear();
        join();
        assertTrue(calls.containsAll(asList("SetRtcMode(RTC_MODE_GENERAL)", "setClientRole(2)")));
        controller.pause();
        calls.clear();
        controller.resume();
        rtc.muteLocalAudio(false);
        assertEquals(asList("muteLocalAudioStream(false)", "muteAllRemoteAudioStreams(false)", "muteLocalAudioStream(false)"), calls);
    }
}
