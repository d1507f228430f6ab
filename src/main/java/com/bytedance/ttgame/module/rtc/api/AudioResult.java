/*
 * Immutable result handed to the game on success, holding a room id, a user id and an elapsed
 * value. The constructor is private, so instances come only from success().
 */
package com.bytedance.ttgame.module.rtc.api;

public class AudioResult {

    private final String roomId;
    private final String userId;
    private final int elapsed;

    private AudioResult(String roomId, String userId, int elapsed) {
        this.roomId = roomId;
        this.userId = userId;
        this.elapsed = elapsed;
    }

    public static AudioResult success(String roomId, String userId, int elapsed) {
        return new AudioResult(roomId, userId, elapsed);
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public int getElapsed() {
        return elapsed;
    }
}
