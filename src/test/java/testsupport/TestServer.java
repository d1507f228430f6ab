package testsupport;

import java.io.IOException;

import gameserver.GameServer;

/** Starts the game server stand-in once a run and points gsdk.server.url at it before the SDK reads it. */
public final class TestServer {
    private static GameServer server;

    private TestServer() {
    }

    public static synchronized GameServer get() throws IOException {
        if (server == null) {
            server = GameServer.start();
            System.setProperty("gsdk.server.url", server.url());
        }
        return server;
    }
}
