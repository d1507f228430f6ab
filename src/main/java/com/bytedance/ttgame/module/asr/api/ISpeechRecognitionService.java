/*
 * Speech recognition service: init with an ASRInitConfig, record, stop or cancel, play voices by
 * id, unInit.
 */
package com.bytedance.ttgame.module.asr.api;

import java.util.List;

public interface ISpeechRecognitionService {
    void init(ASRInitConfig initConfig);

    void startRecord();

    void stopRecord();

    void cancelRecord();

    void unInit();

    void playVoice(List<String> voiceIds);

    void stopVoice();
}
