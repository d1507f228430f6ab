package com.bytedance.ttgame.module.asr.api;

public interface ISpeechRecognitionListener {
    void initFiled(int code, String msg);

    void initSuccess(String msg);

    void engineError(int code, String msg);

    void startRecordSuccess();

    void startRecordFailed(int code, String msg);

    void stopRecordSuccess();

    void stopRecordFailed(int code, String msg);

    void cancelRecordSuccess();

    void cancelRecordFailed(int code, String msg);

    void volumeLevel(double level);

    void engineStart(String msg);

    void engineStop(String msg);

    /**
     * The text may be null; message is the engine's raw JSON.
     */
    void partialResult(String text, String message);

    void translateResult(String text);

    void finalResultSuccess(ASRResult result);

    /**
     * The result is null when the recognition result could not be parsed.
     */
    void finalResultFailed(ASRResult result, int code, String msg);
}
