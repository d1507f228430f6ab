// Stand-in for the speech engine SDK (see README).
package com.bytedance.speech.speechengine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records nothing: directive 1000 starts, 1100 ends with a silent 16 kHz mono 16-bit WAV as long as
 * the recording and a result carrying the text of the system property speechengine.heard, 1001
 * cancels. Messages (1001 started, 1203 final result, 1002 stopped, 1003 error) come from a worker
 * thread, which destroyEngine ends.
 */
public class SpeechEngine {

    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private static final int BYTES_PER_MS = 16000 * 2 / 1000;

    private final Map<String, Object> options = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SpeechEngine");
        thread.setDaemon(true);
        return thread;
    });
    private SpeechListener listener;
    private boolean initialized;
    private boolean recording;
    private long startTime;

    public long createEngine() {
        return System.identityHashCode(this);
    }

    /** Ends the engine's worker once the messages already queued are sent. */
    public void destroyEngine(long handle) {
        worker.shutdown();
    }

    public void setOptionString(long handle, String key, String value) {
        options.put(key, value);
    }

    public void setOptionInt(long handle, String key, int value) {
        options.put(key, value);
    }

    public void setOptionBoolean(long handle, String key, boolean value) {
        options.put(key, value);
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    /** 0, or -1 when appid, asr_address or asr_cluster is missing or empty. */
    public int initEngine(long handle) {
        for (String key : new String[]{"appid", "asr_address", "asr_cluster"}) {
            Object value = options.get(key);
            if (value == null || value.toString().isEmpty()) return -1;
        }
        initialized = true;
        return 0;
    }

    /** 0, or -1 before init, or when 1000 comes while recording or 1100/1001 while not. */
    public synchronized int sendDirective(long handle, int directive, String data) {
        if (!initialized || recording == (directive == 1000)) return -1;
        recording = directive == 1000;
        if (directive == 1000) {
            startTime = System.currentTimeMillis();
            worker.execute(() -> send(1001, ""));
        } else if (directive == 1100) {
            long recordedMs = System.currentTimeMillis() - startTime;
            worker.execute(() -> finish(recordedMs));
        } else {
            worker.execute(() -> send(1002, ""));
        }
        return 0;
    }

    private void finish(long recordedMs) {
        String reqid = UUID.randomUUID().toString();
        int dataLen = (int) recordedMs * BYTES_PER_MS;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(16000 * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataLen);
        File file = new File((String) options.get("asr_rec_path"), "rec_" + reqid + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
            JSONObject item = new JSONObject().put("text", System.getProperty("speechengine.heard", "hello world"));
            send(1203, new JSONObject().put("reqid", reqid).put("result", new JSONArray().put(item)).toString());
        } catch (IOException | JSONException e) {
            send(1003, e.toString());
        }
        send(1002, "");
    }

    private void send(int type, String message) {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        listener.onSpeechMessage(type, data, data.length);
    }
}
