/*
 * Runs three voice modules end to end on a Robolectric device, with a game server started locally
 * whose URL is published as a system property: speech recognition, then voice messages, then a
 * voice room. Each listener is a proxy from printing, which prints every callback and stores its
 * arguments in heard under "Interface.method". await drives the main looper until that key
 * appears, then takes it out. Each phase waits for the callbacks it needs before calling the next
 * step, and releases its module before the next phase starts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.asr.SpeechRecognitionService;
import com.bytedance.ttgame.module.asr.api.ASRInitConfig;
import com.bytedance.ttgame.module.asr.api.ASRResult;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.bytedance.ttgame.module.voice.VoiceMessageService;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IRecordVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import gameserver.GameServer;

/**
 * The game's part: Robolectric is the device, the game server stand-in runs on 127.0.0.1, and every
 * callback the modules make is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Keys are the simple interface name plus the method name, so a second call with the same key
     * overwrites the first one still waiting. Null values are never stored, because printing swaps
     * null args for an empty array.
     */
    private final Map<String, Object[]> heard = new ConcurrentHashMap<>();

    @Test
    public void playTheGamesPart() throws Exception {
        GameServer server = GameServer.start();
        System.setProperty("gsdk.server.url", server.url());
        // Every MediaPlayer source reports a 1000 ms duration with no preparation delay, so
        // playback completes after 100 of await's 10 ms looper steps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both permissions are granted up front so the modules' permission checks pass before any
        // recording starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);

        System.out.println("== Speech recognition");
        SpeechRecognitionService asr = new SpeechRecognitionService();
        asr.init(new ASRInitConfig(activity, printing(ISpeechRecognitionListener.class), 0, printing(IPlayVoiceListener.class)));
        // Recording starts only after initialisation is reported.
        await("ISpeechRecognitionListener.initSuccess");
        asr.startRecord();
        speak();
        asr.stopRecord();
        // The first argument of finalResultSuccess is the recognition result, and its voice id is
        // what gets played back.
        ASRResult result = (ASRResult) await("ISpeechRecognitionListener.finalResultSuccess")[0];
        asr.playVoice(Collections.singletonList(result.getVoiceId()));
        await("IPlayVoiceListener.onComplete");
        asr.unInit();

        System.out.println("== Voice messages");
        VoiceMessageService voice = new VoiceMessageService();
        voice.initWithConfig(activity, new VoiceMessageConfig.Builder()
                .setVoiceStorePath(activity.getFilesDir() + "/voice")
                .setRecordVoiceListener(printing(IRecordVoiceListener.class))
                .setPlayVoiceListener(printing(IPlayVoiceListener.class))
                .build());
        voice.startRecord();
        speak();
        voice.stopRecord();
        // The first argument of onUploadSuccess is the uploaded VoiceInfo, and its voice id is
        // what gets played.
        VoiceInfo sent = (VoiceInfo) await("IRecordVoiceListener.onUploadSuccess")[0];
        voice.play(Collections.singletonList(sent.getVoiceId()));
        // This key was already awaited in the first phase. await removed it then, so only a new
        // completion satisfies this wait.
        await("IPlayVoiceListener.onComplete");
        voice.release();

        System.out.println("== Voice room");
        // The RTC service comes from ServiceManager rather than being constructed here, unlike the
        // other two modules.
        IRtcService rtc = ServiceManager.get().getService(IRtcService.class);
        rtc.init(new RtcConfig.Builder().setRtcAppId("example-app").setVolumeIndicationInternal(1000).build());
        rtc.joinRoom(activity, "room-1", "player-1", "join-token", printing(AudioCallback.class));
        await("AudioCallback.onSuccess");
        System.out.println("muteLocalAudio(true) -> " + rtc.muteLocalAudio(true));
        rtc.leaveRoom();
        await("AudioCallback.onLeaveChannel");
        server.stop();
    }

    /** About 1.5 s of the device's time, while the recorder's own thread starts. */
    private static void speak() throws InterruptedException {
        // 15 rounds advance the device clock by 15 × 100 ms = 1500 ms, while 15 × 20 ms = 300 ms
        // of real sleep lets other threads run.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private Object[] await(String callback) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms device time and 5 ms real sleep, so it gives
        // up after 10 s on the device clock.
        for (int i = 0; i < 1000 && !heard.containsKey(callback); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Removing the entry means a later await on the same key needs a fresh call.
        Object[] args = heard.remove(callback);
        if (args == null) throw new AssertionError("never heard " + callback);
        return args;
    }

    @SuppressWarnings("unchecked")
    private <T> T printing(Class<T> type) {
        Gson gson = new Gson();
        // Each method of the interface prints and records its call, then returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // args is null for methods with no parameters, so an empty array is used for both
            // printing and storing.
            Object[] values = args == null ? new Object[0] : args;
            List<String> shown = new ArrayList<>();
            for (Object value : values) {
                // Simple values and files are printed with String.valueOf; anything else is
                // serialised to JSON with Gson.
                boolean plain = value == null || value instanceof String || value instanceof Number
                        || value instanceof Boolean || value instanceof java.io.File;
                shown.add(plain ? String.valueOf(value) : gson.toJson(value));
            }
            // Two proxies of one interface, such as the two IPlayVoiceListener ones, write under
            // the same keys.
            String name = type.getSimpleName() + "." + method.getName();
            System.out.println(name + "(" + String.join(", ", shown) + ")");
            heard.put(name, values);
            return null;
        });
    }
}
