/*
 * Looks up voices by key: whether one is cached, and the stored object.
 */
package app.optional.voice;

public interface VoiceStore {

    boolean isCached(String voiceKey);

    Object getVoice(String voiceKey);
}
