/*
 * Holds voice-message settings that cannot change once built. Builder collects the values, and
 * build() passes it to the private constructor, which copies each field. Setting a builder field
 * again afterwards therefore does not alter a config that was already built. The config exposes
 * getters only.
 */
package com.bytedance.ttgame.module.voice.api;

import java.util.concurrent.TimeUnit;

/**
 * Where voices are stored, how long they are kept (7 days unless set), the play mode (0
 * loudspeaker, other values earpiece) and the game's listeners.
 */
public class VoiceMessageConfig {

    private String voiceStorePath;
    /**
     * expireTime counts in unit, and neither is converted here, so readers must combine the two,
     * for example unit.toMillis(expireTime).
     */
    private long expireTime;
    private TimeUnit unit;
    private int playMode;
    private IPlayVoiceListener playVoiceListener;
    private IRecordVoiceListener recordVoiceListener;

    /**
     * The constructor is private, so a config can only come from Builder.build().
     */
    private VoiceMessageConfig(Builder builder) {
        voiceStorePath = builder.voiceStorePath;
        expireTime = builder.expireTime;
        unit = builder.unit;
        playMode = builder.playMode;
        playVoiceListener = builder.playVoiceListener;
        recordVoiceListener = builder.recordVoiceListener;
    }

    public String getVoiceStorePath() {
        return voiceStorePath;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public TimeUnit getUnit() {
        return unit;
    }

    public int getPlayMode() {
        return playMode;
    }

    public IPlayVoiceListener getPlayVoiceListener() {
        return playVoiceListener;
    }

    public IRecordVoiceListener getRecordVoiceListener() {
        return recordVoiceListener;
    }

    public static class Builder {

        /**
         * This has no default and stays null unless it is set.
         */
        private String voiceStorePath;
        private long expireTime = 7;
        private TimeUnit unit = TimeUnit.DAYS;
        /**
         * An unset play mode is 0.
         */
        private int playMode;
        private IPlayVoiceListener playVoiceListener;
        private IRecordVoiceListener recordVoiceListener;

        public Builder setVoiceStorePath(String voiceStorePath) {
            this.voiceStorePath = voiceStorePath;
            return this;
        }

        /**
         * Sets the amount and the unit together so they cannot drift apart. A null unit is stored
         * as given.
         */
        public Builder setExpireTime(long expireTime, TimeUnit unit) {
            this.expireTime = expireTime;
            this.unit = unit;
            return this;
        }

        public Builder setPlayMode(int playMode) {
            this.playMode = playMode;
            return this;
        }

        public Builder setPlayVoiceListener(IPlayVoiceListener playVoiceListener) {
            this.playVoiceListener = playVoiceListener;
            return this;
        }

        public Builder setRecordVoiceListener(IRecordVoiceListener recordVoiceListener) {
            this.recordVoiceListener = recordVoiceListener;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several different configs.
         */
        public VoiceMessageConfig build() {
            return new VoiceMessageConfig(this);
        }
    }
}
