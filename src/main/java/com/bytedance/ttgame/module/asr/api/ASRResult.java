/*
 * Immutable result of one recognition: the text, the voice id, the voice time and a JSON string.
 */
package com.bytedance.ttgame.module.asr.api;

/**
 * voiceId is null when the upload failed.
 */
public class ASRResult {

    private final String text;
    private final String voiceId;
    private final long voiceTime;
    private final String json;

    /**
     * All four values are stored as given, with no checks.
     */
    public ASRResult(String text, String voiceId, long voiceTime, String json) {
        this.text = text;
        this.voiceId = voiceId;
        this.voiceTime = voiceTime;
        this.json = json;
    }

    public String getText() {
        return text;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public long getVoiceTime() {
        return voiceTime;
    }

    public String getJson() {
        return json;
    }
}
