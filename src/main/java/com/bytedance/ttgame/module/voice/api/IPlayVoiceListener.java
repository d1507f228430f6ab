/*
 * Playback callbacks: a voice file downloaded, playback started, an error with code and message,
 * and playback completed.
 */
package com.bytedance.ttgame.module.voice.api;

import java.io.File;

public interface IPlayVoiceListener {

    void onDownLoadSuccess(String voiceId, File file);

    void onStart(String voiceId);

    void onError(int code, String message);

    void onComplete(String voiceId);
}
