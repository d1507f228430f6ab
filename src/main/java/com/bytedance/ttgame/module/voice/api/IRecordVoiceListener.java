package com.bytedance.ttgame.module.voice.api;

public interface IRecordVoiceListener {

    void onStart();

    void onAudioVolume(double volume);

    void onError(int code, String message);

    /**
     * Milliseconds left, reported in the last 10 seconds before the maximum length.
     */
    void onTick(long time);

    void onTickFinish();

    void onComplete(long duration);

    void onUploadSuccess(VoiceInfo voiceInfo);
}
