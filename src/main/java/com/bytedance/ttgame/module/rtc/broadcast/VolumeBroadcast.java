/*
 * Receives the system volume-changed broadcast and logs the stream type and new value carried in
 * its extras. getIntentFilter builds the matching filter for whoever registers the receiver.
 */
package com.bytedance.ttgame.module.rtc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.optional.voice.RtcLogger;
import app.optional.voice.VoiceEventListener;

/**
 * Logs volume changes.
 */
public class VolumeBroadcast extends BroadcastReceiver {

    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private final VoiceEventListener listener;

    public VolumeBroadcast(VoiceEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra is logged as -1, the default given to each getIntExtra.
        RtcLogger.d("{gsdk_voice}", "RtcVoice: volume changed, stream type: %d, volume: %d",
                intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1),
                intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1));
    }

    public IntentFilter getIntentFilter() {
        // The filter matches only that one action.
        return new IntentFilter(VOLUME_CHANGED_ACTION);
    }
}
