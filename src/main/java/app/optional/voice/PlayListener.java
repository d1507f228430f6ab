package app.optional.voice;

public interface PlayListener {

    void onPlayStart();

    void onStop();

    /**
     * Receives the MediaPlayer error "what" code.
     */
    void onPlayError(int code);

    void onPlayComplete();
}
