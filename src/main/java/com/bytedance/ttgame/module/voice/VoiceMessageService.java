/*
 * Implements VoiceHost for the voice message manager, which reads the stored config and the active
 * flag back through this object. initWithConfig must run before any other call, because play,
 * stop, upload, the record calls and release all use the manager it creates.
 */
package com.bytedance.ttgame.module.voice;

import android.app.Activity;

import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import java.util.List;

import app.optional.voice.VoiceHost;
import app.optional.voice.VoiceMessageManager;

/**
 * The game's entry to voice messages: each call goes to the VoiceMessageManager made by
 * initWithConfig. Active from init until release.
 */
public class VoiceMessageService implements VoiceHost {

    private VoiceMessageConfig config;
    private VoiceMessageManager manager;
    private boolean active;

    public void initWithConfig(Activity activity, VoiceMessageConfig config) {
        this.config = config;
        // The manager gets this service as its VoiceHost after the config is stored, so getConfig
        // already returns the new config by then.
        manager = new VoiceMessageManager(activity, this);
        active = true;
    }

    @Override
    public VoiceMessageConfig getConfig() {
        return config;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public void play(List<String> voiceIds) {
        manager.playVoiceList(voiceIds);
    }

    public void stop() {
        manager.stopPlay();
    }

    /**
     * Uploads the recorded file stored under voiceKey.
     */
    public void uploadVoice(String voiceKey, IUploadVoiceListener listener) {
        manager.uploadVoice(new VoiceInfo(0, voiceKey), listener);
    }

    public void startRecord() {
        manager.beginRecordVoiceMessage();
    }

    public void stopRecord() {
        manager.stopRecording();
    }

    public void cancelRecord() {
        manager.cancelRecording();
    }

    public void release() {
        manager.release();
        // The manager's release runs first and active then goes false. The manager object is kept,
        // so calls made after release still reach it.
        active = false;
    }
}
