/*
 * Checks how RTC engine errors are routed and how join successes are reported. Dynamic proxies log
 * each call into a shared list as a target prefix, the method name and its arguments. The relay
 * test drives RtcEngineEventRelay with a recording room listener and with a
 * VoiceCallbackDispatcher that wraps a recording game callback. The reporter test advances
 * Robolectric's main looper clock to measure the join time.
 */
package app.optional.voice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RtcRulesTest {
    private final List<String> log = new ArrayList<>();

    /**
     * Each call is logged as who plus the method plus its arguments, for example
     * game.onError[-1002, NO_PUBLISH_PERMISSION]. The handler returns log.add's Boolean, which a
     * void method ignores.
     */
    private <T> T recorder(Class<T> type, String who) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> log.add(who + m.getName() + (a == null ? "" : Arrays.toString(a)))));
    }

    @Test
    public void relayMapsEngineErrorsToTheRoomAndTheGame() {
        RtcEngineEventRelay relay = new RtcEngineEventRelay(recorder(RoomListener.class, "room."),
                new VoiceCallbackDispatcher(recorder(AudioCallback.class, "game.")));
        // codes[i] pairs with names[i]. Index 0 only tells the room that the token expired.
        // Indexes 1 to 5 go to the room before the game. The rest go to the game first and then
        // end the room through onFatalError.
        int[] codes = {-1000, -1002, -1003, -1022, 1023, -1024, -1001, -1004, -1005, -1006, -1010, -1020, -1021, -1050, 7};
        String[] names = {"", "NO_PUBLISH_PERMISSION", "NO_SUBSCRIBE_PERMISSION", "NO_RECORD_VOICE_PERMISSION", "NO_MODIFY_PERMISSION",
                "RECORDING_START_FAIL", "JOIN_ROOM_ERROR", "DUPLICATE_LOGIN", "GET_ROOM_INVALID_RESPONSE", "USER_CHANNEL_ID", "INVALID_SDP",
                "ADM_INIT_FAILE", "START_CALL", "NO_NETWORK", "UNKOWN"};
        for (int i = 0; i < codes.length; i++) {
            log.clear();
            relay.onError(codes[i]);
            String error = "onError[" + codes[i] + ", " + names[i] + "]";
            assertEquals(i == 0 ? asList("room.onTokenExpired") : i < 6 ? asList("room." + error, "game." + error)
                    : asList("game." + error, "room.onFatalError"), log);
        }
    }

    /**
     * reportJoinRoom starts the clock. After 350 ms of looper time, the first success reports
     * elapsed 350 and first_joined true. A repeat success on the same reporter also reports 350
     * but is flagged false. A fresh reporter that never saw a join reports 0 and true.
     */
    @Test
    public void reporterTimesTheJoinAndFlagsOnlyTheFirstSuccess() throws Exception {
        RtcEventReporter reporter = new RtcEventReporter("app");
        reporter.reportJoinRoom("r", "u", "t");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        reporter.onEventJoinRoomSuccess("r", "u", "join");
        reporter.onEventJoinRoomSuccess("r", "u", "rejoin");
        new RtcEventReporter("app").onEventJoinRoomSuccess("r", "u", "join");
        List<SdkCoreData.Event> sent = SdkCoreData.getInstance().sentLogs();
        List<String> seen = new ArrayList<>();
        // SdkCoreData's log outlives a single test, so only its last three events are examined.
        for (SdkCoreData.Event e : sent.subList(sent.size() - 3, sent.size())) {
            JSONObject p = e.params;
            seen.add(e.name + " " + p.get("elapsed") + " " + p.get("first_joined") + " " + p.get("extra"));
        }
        assertEquals(asList("rtc_join_channel_success 350 true join", "rtc_join_channel_success 350 false rejoin",
                "rtc_join_channel_success 0 true join"), seen);
    }
}
