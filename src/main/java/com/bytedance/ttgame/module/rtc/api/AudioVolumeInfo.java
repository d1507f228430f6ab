/*
 * One speaker's uid and volume, as sent in volume indication arrays.
 */
package com.bytedance.ttgame.module.rtc.api;

public class AudioVolumeInfo {

    public String uid;
    public int volume;

    public AudioVolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}
