/*
 * Immutable pairing of a voice's length in milliseconds with its id, both fixed by the
 * constructor.
 */
package com.bytedance.ttgame.module.voice.api;

public class VoiceInfo {

    private final long durationMs;
    private final String voiceId;

    public VoiceInfo(long durationMs, String voiceId) {
        this.durationMs = durationMs;
        this.voiceId = voiceId;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getVoiceId() {
        return voiceId;
    }
}
