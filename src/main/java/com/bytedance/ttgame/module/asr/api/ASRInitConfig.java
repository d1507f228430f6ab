/*
 * Immutable inputs for ISpeechRecognitionService.init: the activity, the recognition listener, an
 * int play mode and the voice playback listener, each read back through a getter.
 */
package com.bytedance.ttgame.module.asr.api;

import android.app.Activity;

import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;

public class ASRInitConfig {

    private final Activity activity;
    private final ISpeechRecognitionListener initListener;
    private final int playMode;
    private final IPlayVoiceListener playVoiceListener;

    /**
     * All four values are stored as given, with no null or range checks.
     */
    public ASRInitConfig(Activity activity, ISpeechRecognitionListener initListener, int playMode,
                         IPlayVoiceListener playVoiceListener) {
        this.activity = activity;
        this.initListener = initListener;
        this.playMode = playMode;
        this.playVoiceListener = playVoiceListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public ISpeechRecognitionListener getInitListener() {
        return initListener;
    }

    public int getPlayMode() {
        return playMode;
    }

    public IPlayVoiceListener getPlayVoiceListener() {
        return playVoiceListener;
    }
}
