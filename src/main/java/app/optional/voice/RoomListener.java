/*
 * Callbacks for a voice room session: joining, rejoining and leaving, errors including token
 * expiry and fatal ones, remote users joining, subscriptions and first remote audio, keyed by
 * string ids.
 */
package app.optional.voice;

public interface RoomListener {

    void onJoinRoom(String channelId, String uid);

    void onRejoinRoomSuccess(String channelId, String uid);

    void onError(int errorType, String description);

    void onTokenExpired();

    void onFatalError();

    void onLeaveRoom();

    void onSubscribe(String uid, boolean success);

    void onUnsubscribe(String uid, boolean isNormal);

    void onFirstRemoteAudio(String uid);

    void onUserJoined(String uid, int elapsed);
}
