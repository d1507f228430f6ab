/*
 * Range audio modes for sending and receiving: undefined, team or world.
 */
package com.bytedance.ttgame.module.rtc.api;

public enum RangeAudioMode {
    RANGE_AUDIO_MODE_UNDEFINED,
    RANGE_AUDIO_MODE_TEAM,
    RANGE_AUDIO_MODE_WORLD
}
