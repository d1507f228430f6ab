/*
 * Drives SpeechRecognitionService end to end under Robolectric against a test game server. It
 * covers init with permissions and the cluster setting, recording with text, upload and microphone
 * handling, cancel, errors, playback, and unInit. Listener calls are recorded through dynamic
 * proxies as name:arg strings, and any ASRResult is kept aside in result. Work finishes on
 * background threads and the main looper, so await() alternates looper idling with real sleeps
 * until a condition holds. tearDown always uninitializes the service and leaves any RTC room the
 * test joined.
 */
package com.bytedance.ttgame.module.asr;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioRecord;
import android.os.Looper;

import com.bytedance.news.common.settings.IndividualManager;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.asr.api.ASRInitConfig;
import com.bytedance.ttgame.module.asr.api.ASRResult;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.speech.speechengine.SpeechEngine;
import com.ss.video.rtc.engine.RtcEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.main.SettingsUpdateListener;
import app.optional.voice.FileUtils;
import app.optional.voice.SpeechRecognizer;
import gameserver.GameServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionServiceTest {
    /**
     * Granting only RECORD_AUDIO sends init down the permission-request path that reports
     * READ_PHONE_STATE as denied.
     */
    static final String[] PERMS = {RECORD_AUDIO, READ_PHONE_STATE};
    /**
     * Server setting whose value init passes to the engine as its asr_cluster option.
     */
    static final String KEY = "gsdk_asr_cluster";
    /**
     * Synchronized because listener callbacks are appended from other threads while the test reads
     * the list.
     */
    final List<String> ev = Collections.synchronizedList(new ArrayList<>());
    final SpeechRecognitionService asr = new SpeechRecognitionService();
    ASRResult result;
    GameServer server;
    Activity activity;
    IRtcService rtc;

    /**
     * Shadow for AudioRecord that reports a fixed 4096-byte minimum buffer and whose start returns
     * -1, so the microphone appears occupied.
     */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return 4096;
        }

        @Implementation
        protected int native_start(int event, int session) {
            return -1;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        asr.unInit();
        if (rtc != null) rtc.leaveRoom();
    }

    <T> T proxy(Class<T> type) {
        // Each argument is appended as :arg, except an ASRResult, which goes into result instead.
        // For example, a refused upload is logged as finalResultFailed:-103:upload refused.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            StringBuilder s = new StringBuilder(m.getName());
            for (Object a : args == null ? new Object[0] : args) {
                if (a instanceof ASRResult) result = (ASRResult) a;
                else s.append(':').append(a);
            }
            ev.add(s.toString());
            return null;
        }));
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 1000 rounds of 10 ms of looper time. The assertion message lists the events
        // seen if the condition never became true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) idle(10);
        assertTrue(ev.toString(), done.getAsBoolean());
    }

    void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The real sleep lets background threads post their work, which the next idle then runs.
        Thread.sleep(5);
    }

    boolean has(String prefix) {
        // Streaming a synchronized list is not itself synchronized, so the lock is taken by hand.
        synchronized (ev) {
            return ev.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }

    void init(String... granted) {
        // Only the given permissions are granted, so a test can leave one out.
        shadowOf(activity.getApplication()).grantPermissions(granted);
        asr.init(new ASRInitConfig(activity, proxy(ISpeechRecognitionListener.class), 0, proxy(IPlayVoiceListener.class)));
    }

    /**
     * Brings the service to a ready state, then drops the init events so assertions see only what
     * follows.
     */
    void ready() throws Exception {
        init(PERMS);
        await(() -> has("initSuccess"));
        ev.clear();
    }

    /**
     * Joins a room through the service registry with a callback that ignores everything. It then
     * clears the engine's call log so mic() sees only recording-related calls.
     */
    void joinRoom() {
        rtc = ServiceManager.get().getService(IRtcService.class);
        rtc.init(new RtcConfig.Builder().setRtcAppId("app").build());
        rtc.joinRoom(activity, "room", "uid", "token", (AudioCallback) Proxy.newProxyInstance(
                AudioCallback.class.getClassLoader(), new Class<?>[]{AudioCallback.class}, (p, m, a) -> null));
        RtcEngine.calls().clear();
    }

    /**
     * Returns only the enableLocalAudio calls, read under the list's lock.
     */
    static List<String> mic() {
        synchronized (RtcEngine.calls()) {
            return RtcEngine.calls().stream().filter(c -> c.startsWith("enableLocalAudio")).collect(Collectors.toList());
        }
    }

    @Test
    public void initStartsTheEngineWithTheClusterFromTheServer() throws Exception {
        ready();
        Object engine = field(SpeechRecognizer.Companion.getInstance(), "speechEngine");
        // The server's cluster value reaches the engine unchanged.
        assertEquals(server.settings().get(KEY), ((Map<?, ?>) field(engine, "options")).get("asr_cluster"));
    }

    @Test
    public void initReportsADeniedPermissionOrSettingsWithoutTheCluster() throws Exception {
        init(RECORD_AUDIO);
        idle(0);
        // Because READ_PHONE_STATE was not granted, init adds a permission fragment. Answering
        // {granted, denied} makes init fail with -10001, naming the denied permission.
        VoicePermissionUtil.PermissionFragment asked = (VoicePermissionUtil.PermissionFragment)
                activity.getFragmentManager().findFragmentByTag("VoicePermissionUtil");
        asked.onRequestPermissionsResult(1, asked.getPermissions(), new int[]{0, -1});
        assertEquals(List.of("initFiled:-10001:doesn't grant [android.permission.READ_PHONE_STATE] permission"), ev);

        ev.clear();
        // Without the cluster setting, init fails with -10009. The value is restored in finally so
        // later tests find it, and ready() then shows init succeeds again.
        Object cluster = server.settings().remove(KEY);
        try {
            init(PERMS);
            await(() -> !ev.isEmpty());
            idle(100);
            assertEquals(List.of("initFiled:-10009:Init Engine Failed,Get Settings Config Failed"), ev);
        } finally {
            server.settings().put(KEY, cluster);
        }
        ready();
    }

    @Test
    public void recordingGivesTheTextAndTheUploadedVoiceAndSilencesTheRoom() throws Exception {
        // This property sets the text the test engine recognizes. Without it, the text is "hello
        // world", as the error test shows.
        System.setProperty("speechengine.heard", "turn left");
        try {
            joinRoom();
            ready();
            long start = System.currentTimeMillis();
            asr.startRecord();
            await(() -> has("engineStart"));
            // Local room audio is off while recording and comes back on after stopRecord.
            assertEquals(List.of("enableLocalAudio(false)"), mic());
            asr.stopRecord();
            long time = System.currentTimeMillis() - start;
            await(() -> has("finalResult"));
            // engineStop is dropped so the order check covers only the other events.
            ev.remove("engineStop:");
            assertEquals(List.of("startRecordSuccess", "engineStart:", "stopRecordSuccess", "translateResult:turn left", "finalResultSuccess"), ev);
            assertEquals(List.of("enableLocalAudio(false)", "enableLocalAudio(true)"), mic());
            assertEquals("turn left", result.getText());
            assertNotNull(server.voice(result.getVoiceId()));
            // The voice time must be positive and no longer than the wall time between start and
            // stop, and the result JSON must carry the same voiceTime.
            assertTrue(result.getVoiceTime() + " of " + time, result.getVoiceTime() > 0 && result.getVoiceTime() <= time);
            assertEquals(result.getVoiceTime(), new JSONObject(result.getJson()).getLong("voiceTime"));
        } finally {
            System.clearProperty("speechengine.heard");
        }
    }

    /**
     * A cancelled recording ends with engineStop and produces no translateResult or finalResult.
     * The extra idle gives a late result time to appear.
     */
    @Test
    public void cancelRecordGivesNoResultAndTurnsTheRoomsAudioBackOn() throws Exception {
        joinRoom();
        ready();
        asr.startRecord();
        await(() -> has("engineStart"));
        asr.cancelRecord();
        await(() -> has("engineStop"));
        idle(100);
        assertEquals(List.of("startRecordSuccess", "engineStart:", "cancelRecordSuccess", "engineStop:"), ev);
        assertEquals(List.of("enableLocalAudio(false)", "enableLocalAudio(true)"), mic());
    }

    @Test
    public void errorsBeforeTheEngineIsReadyAndFailedResults() throws Exception {
        // Before init completes, each of the four calls, unInit included, fails with -10002.
        init(PERMS);
        asr.startRecord();
        asr.stopRecord();
        asr.cancelRecord();
        asr.unInit();
        assertEquals(Collections.nCopies(4, "engineError:-10002:Uninitialized Engine"), ev);

        await(() -> has("initSuccess"));
        ev.clear();
        // With uploads refused, the text still arrives. The failure carries the server's -103
        // message, the result has no voice id, and its JSON has no voiceTime.
        server.refuseUploads(true);
        try {
            asr.startRecord();
            await(() -> has("engineStart"));
            asr.stopRecord();
            await(() -> has("finalResult"));
        } finally {
            server.refuseUploads(false);
        }
        assertTrue(ev.toString(), ev.contains("finalResultFailed:-103:upload refused"));
        assertEquals("hello world", result.getText());
        assertNull(result.getVoiceId());
        assertFalse(new JSONObject(result.getJson()).has("voiceTime"));

        ev.clear();
        // A final message that is not JSON gives finalResultFailed with a null result and -10004,
        // followed by an empty translateResult.
        SpeechEngine.SpeechListener engine = (SpeechEngine.SpeechListener) field(field(SpeechRecognizer.Companion.getInstance(), "speechEngine"), "listener");
        engine.onSpeechMessage(1203, "not a result".getBytes(), 12);
        await(() -> has("finalResult"));
        assertEquals(List.of("finalResultFailed:null:-10004:Recognition result failed, reason is jsonFormatException", "translateResult:"), ev);
    }

    /**
     * With the shadowed microphone refusing to start, startRecord reports -10003 and nothing else.
     */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneStopsStartRecord() throws Exception {
        ready();
        asr.startRecord();
        idle(100);
        assertEquals(List.of("engineError:-10003:Audio be occupy"), ev);
    }

    @Test
    public void playVoicePlaysTheVoicesInTurnAndStopVoiceStopsThem() throws Exception {
        ready();
        // Media info is registered at the path FileUtils.getDownloadFile gives for each id under
        // the external ASR folder. The shadow player then reports 100 ms and 10 s durations for
        // the downloaded voices.
        String path = activity.getExternalFilesDir("ASR").getAbsolutePath();
        List<String> ids = List.of("asr-short", "asr-long");
        for (String id : ids) {
            server.putVoice(id, new byte[44]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getDownloadFile(path, id).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(id.equals("asr-short") ? 100 : 10_000, 0));
        }
        // Voices play one after another: the short one completes and the long one starts.
        // stopVoice then keeps the long one from ever completing, even after 20 s.
        asr.playVoice(ids);
        await(() -> has("onStart:asr-long"));
        asr.stopVoice();
        idle(20_000);
        // Download reports are removed because their position among the playback events is not
        // checked.
        ev.removeIf(e -> e.startsWith("onDownLoadSuccess"));
        assertEquals(List.of("onStart:asr-short", "onComplete:asr-short", "onStart:asr-long"), ev);
    }

    @Test
    public void unInitReleasesTheEngineAndStopsListeningForSettings() throws Exception {
        ready();
        asr.unInit();
        asr.startRecord();
        assertEquals(List.of("engineError:-10002:Uninitialized Engine"), ev);

        List<Object> updates = Collections.synchronizedList(new ArrayList<>());
        SettingsUpdateListener update = updates::add;
        IndividualManager settings = IndividualManager.obtainManager(KEY);
        settings.registerListener(update, true);
        settings.updateSettings(true);
        await(() -> !updates.isEmpty());
        idle(100);
        settings.unregisterListener(update);
        assertEquals(1, ev.size());
    }
}
