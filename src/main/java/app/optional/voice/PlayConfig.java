package app.optional.voice;

/**
 * Play mode 0 plays on the loudspeaker, any other mode on the earpiece.
 */
public class PlayConfig {

    private int playMode;
    private PlayListener listener;

    public PlayConfig(int playMode, PlayListener listener) {
        this.playMode = playMode;
        this.listener = listener;
    }

    public int getPlayMode() {
        return playMode;
    }

    public PlayListener getListener() {
        return listener;
    }
}
