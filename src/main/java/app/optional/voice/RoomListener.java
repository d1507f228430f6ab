package app.optional.voice;

public interface RoomListener {

    /**
     * onJoinRoom takes channelId first while onRejoinRoomSuccess takes uid first, so keep the
     * order when implementing.
     */
    void onJoinRoom(String channelId, String uid);

    void onRejoinRoomSuccess(String uid, String channelId);

    void onError(int errorType, String description);

    void onConnected();

    void onDisconnected();

    void onReconnecting();

    void onStatusChanged(String type, boolean isOnline);

    void onStreamStatus(String streamId, boolean status);

    void onMessage(String message);

    void onSpeakerVolume(String userId, int volume);
}
