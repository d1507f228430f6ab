/*
 * Feeds raw speech-engine messages into the SpeechRecognizer singleton and checks what reaches the
 * game listener and the result handler. setUp initializes the recognizer with a recording proxy
 * listener. It then reads the engine's private listener by reflection, so that send() can call it
 * as an engine thread would. tearDown clears the handler and releases the singleton so no state
 * carries into the next test.
 */
package app.optional.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    final List<String> ev = new ArrayList<>();
    final SpeechRecognizer recognizer = SpeechRecognizer.Companion.getInstance();
    SpeechEngine.SpeechListener engine;

    @Before
    public void setUp() throws Exception {
        recognizer.setInitFinishHandler(null);
        recognizer.setResultHandler((time, result) -> {
            ev.add("result:" + result);
            return null;
        });
        recognizer.init(RuntimeEnvironment.getApplication().getFilesDir().getPath(), "cluster",
                (ISpeechRecognitionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{ISpeechRecognitionListener.class}, (p, m, a) -> {
                            ev.add(m.getName() + Arrays.toString(a));
                            return null;
                        }));
        // Drops whatever init reported, so each test starts with an empty list.
        ev.clear();
        Field speechEngine = SpeechRecognizer.class.getDeclaredField("speechEngine");
        speechEngine.setAccessible(true);
        Field listener = SpeechEngine.class.getDeclaredField("listener");
        listener.setAccessible(true);
        engine = (SpeechEngine.SpeechListener) listener.get(speechEngine.get(recognizer));
    }

    @After
    public void tearDown() {
        recognizer.setResultHandler(null);
        recognizer.release();
    }

    /**
     * Calls the listener from a non-main thread and waits for it to finish. It then idles the main
     * looper so anything posted there runs before the assertions. The length passed is the
     * character count, which matches the byte count only for the ASCII messages used here.
     */
    void send(int type, String message) throws Exception {
        Thread engineThread = new Thread(() -> engine.onSpeechMessage(type, message.getBytes(), message.length()));
        engineThread.start();
        engineThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partialResultsCarryTheFirstTextOrNoneWithTheRawMessage() throws Exception {
        // For a partial result, the listener gets the first entry's text ("go", not "no"), or an
        // empty string when the list is empty or missing, along with the raw message.
        send(1201, "{\"result\":[{\"text\":\"go\"},{\"text\":\"no\"}]}");
        send(1201, "{\"result\":[]}");
        send(1201, "{}");
        assertEquals(List.of("partialResult[go, {\"result\":[{\"text\":\"go\"},{\"text\":\"no\"}]}]",
                "partialResult[, {\"result\":[]}]", "partialResult[, {}]"), ev);
    }

    @Test
    public void volumeMessagesGiveTheLevelAndAnEmptyOneZero() throws Exception {
        // The volume arrives as text, and an empty message gives 0.0.
        send(1600, "0.75");
        send(1600, "");
        assertEquals(List.of("volumeLevel[0.75]", "volumeLevel[0.0]"), ev);
    }

    @Test
    public void anEmptyOrUnparsableMessageHasNoResultAndNoText() throws Exception {
        // An empty final message gives the result handler null and the listener an empty
        // translation. A partial message that cannot be parsed still reaches the listener, with no
        // text and the raw string.
        send(1203, "");
        send(1201, "[oops");
        assertEquals(List.of("result:null", "translateResult[]", "partialResult[, [oops]"), ev);
    }

    @Test
    public void anEngineErrorIsPassedOnAs10005() throws Exception {
        // An engine error reaches the listener as -10005 with the message text unchanged.
        send(1003, "engine down");
        assertEquals(List.of("engineError[-10005, engine down]"), ev);
    }
}
