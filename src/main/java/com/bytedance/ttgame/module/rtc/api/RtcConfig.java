/*
 * Holds the voice room settings: app id, client role, the two volume indication values, quality
 * indication and whether all remote users start muted. Only the nested Builder writes the fields,
 * and the outer class exposes getters alone.
 */
package com.bytedance.ttgame.module.rtc.api;

public class RtcConfig {

    /**
     * A field the builder never sets keeps its Java default: null for the app id, 0 for the ints
     * and false for the flags.
     */
    private String rtcAppId;
    private int clientRole;
    private int volumeIndicationInternal;
    private int volumeIndicationSmooth;
    private boolean qualityIndication;
    private boolean defaultMuteAllRemote;

    public String getRtcAppId() {
        return rtcAppId;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int getVolumeIndicationInternal() {
        return volumeIndicationInternal;
    }

    public int getVolumeIndicationSmooth() {
        return volumeIndicationSmooth;
    }

    public boolean isQualityIndication() {
        return qualityIndication;
    }

    public boolean isDefaultMuteAllRemote() {
        return defaultMuteAllRemote;
    }

    public static class Builder {
        /**
         * One RtcConfig is made with the Builder, and each setter writes straight into it and
         * returns the builder for chaining.
         */
        private final RtcConfig config = new RtcConfig();

        public Builder setRtcAppId(String rtcAppId) {
            config.rtcAppId = rtcAppId;
            return this;
        }

        public Builder setClientRole(int clientRole) {
            config.clientRole = clientRole;
            return this;
        }

        public Builder setVolumeIndicationInternal(int volumeIndicationInternal) {
            config.volumeIndicationInternal = volumeIndicationInternal;
            return this;
        }

        public Builder setVolumeIndicationSmooth(int volumeIndicationSmooth) {
            config.volumeIndicationSmooth = volumeIndicationSmooth;
            return this;
        }

        public Builder setQualityIndication(boolean qualityIndication) {
            config.qualityIndication = qualityIndication;
            return this;
        }

        public Builder setDefaultMuteAllRemote(boolean defaultMuteAllRemote) {
            config.defaultMuteAllRemote = defaultMuteAllRemote;
            return this;
        }

        /**
         * Returns that same instance, so a second build gives the same object and later setter
         * calls still change it.
         */
        public RtcConfig build() {
            return config;
        }
    }
}
