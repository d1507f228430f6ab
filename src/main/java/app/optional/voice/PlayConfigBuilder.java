/*
 * Collects a play mode and a listener into a PlayConfig. Fields left unset stay at 0 and null, so
 * the default mode 0 plays on the loudspeaker.
 */
package app.optional.voice;

public class PlayConfigBuilder {

    private int playMode;
    private PlayListener listener;

    public PlayConfigBuilder setPlayMode(int playMode) {
        this.playMode = playMode;
        return this;
    }

    public PlayConfigBuilder setListener(PlayListener listener) {
        this.listener = listener;
        return this;
    }

    public PlayConfig build() {
        return new PlayConfig(playMode, listener);
    }
}
