// Stand-in for the SDK core's channel constants (see README): the game server's address comes from
// the system property gsdk.server.url.
package com.bytedance.ttgame.sdk.module.core.internal;

public class ChannelConstants {
    public static final String GSDK_SERVER_URL = System.getProperty("gsdk.server.url", "http://localhost:8080");
}
