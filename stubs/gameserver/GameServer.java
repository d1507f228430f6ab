// Plain stand-in for the game server (see README): an HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver) that serves voice URLs and files, upload parameters, the uploader's file
// upload, voice info reports and the app's settings. Unknown ids and wrong auth get error codes.
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class GameServer {
    /** The code the server answers for a voice held back by risk control. */
    public static final int CODE_RISK_CONTROL = -1107;
    public static final int CODE_NOT_FOUND = -1004;
    public static final int CODE_REFUSED = -1501;

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String auth = UUID.randomUUID().toString();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> voices = new ConcurrentHashMap<>();
    private final Set<String> riskControlled = ConcurrentHashMap.newKeySet();
    private final Map<String, Object> settings = new ConcurrentHashMap<>();
    private volatile boolean refuseUploads;

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/gsdk/voice/url", this::voiceUrl);
        server.createContext("/voice/file/", this::voiceFile);
        server.createContext("/gsdk/voice/upload_params", this::uploadParams);
        server.createContext("/upload", this::upload);
        server.createContext("/gsdk/voice/info", this::voiceInfo);
        server.createContext("/gsdk/settings", exchange -> json(exchange, 200,
                Map.of("message", "success", "data", Map.of("settings", settings))));
        settings.put("gsdk_asr_cluster", "game_asr_cluster");
        server.start();
    }

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A voice that only the server holds. */
    public void putVoice(String voiceId, byte[] data) {
        voices.put(voiceId, data);
    }

    public byte[] voice(String voiceId) {
        return voices.get(voiceId);
    }

    public void riskControl(String voiceId) {
        riskControlled.add(voiceId);
    }

    public void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    /** The app's settings, as the settings endpoint serves them. */
    public Map<String, Object> settings() {
        return settings;
    }

    public void stop() {
        server.stop(0);
    }

    private void voiceUrl(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String voiceId = query == null ? "" : query.replaceFirst("^voice_id=", "");
        if (riskControlled.contains(voiceId)) {
            json(exchange, 200, Map.of("code", CODE_RISK_CONTROL, "message", "voice is under risk control"));
        } else if (voices.containsKey(voiceId)) {
            String fileUrl = url() + "/voice/file/" + voiceId;
            json(exchange, 200, Map.of("code", 0, "message", "success",
                    "data", Map.of("main_url", fileUrl, "backup_url", fileUrl)));
        } else {
            json(exchange, 200, Map.of("code", CODE_NOT_FOUND, "message", "voice not found: " + voiceId));
        }
    }

    private void voiceFile(HttpExchange exchange) throws IOException {
        byte[] data = voices.get(exchange.getRequestURI().getPath().substring("/voice/file/".length()));
        send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
    }

    private void uploadParams(HttpExchange exchange) throws IOException {
        if (refuseUploads) {
            json(exchange, 200, Map.of("code", CODE_REFUSED, "message", "upload refused"));
        } else {
            json(exchange, 200, Map.of("code", 0, "message", "success",
                    "data", Map.of("domain", url(), "auth", auth, "user_key", UUID.randomUUID().toString())));
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "wrong auth".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String storeKey = "voice-" + UUID.randomUUID();
        uploads.put(storeKey, exchange.getRequestBody().readAllBytes());
        send(exchange, 200, storeKey.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private void voiceInfo(HttpExchange exchange) throws IOException {
        Map<String, String> info = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        String storeKey = info == null ? null : info.get("voice_id");
        byte[] data = storeKey == null ? null : uploads.remove(storeKey);
        if (data == null) {
            json(exchange, 200, Map.of("code", CODE_NOT_FOUND, "message", "no upload for " + storeKey));
            return;
        }
        voices.put(storeKey, data);
        json(exchange, 200, Map.of("code", 0, "message", "success", "data", Map.of("voice_id", storeKey)));
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
