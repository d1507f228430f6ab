/*
 * Receives the outcome of a voice upload: the new voice id on success, or an error code and
 * message.
 */
package com.bytedance.ttgame.module.voice.api;

public interface IUploadVoiceListener {

    void onUploadSuccess(String voiceId);

    void onError(int code, String msg);
}
