package com.bytedance.ttgame.module.rtc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.optional.voice.RtcLogger;
import app.optional.voice.VoiceEventListener;

/**
 * Turns the loudspeaker off while a wired headset is plugged in, and on again when it is out.
 */
public class HeadSetBroadcast extends BroadcastReceiver {

    private final VoiceEventListener listener;

    public HeadSetBroadcast(VoiceEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        RtcLogger.d("{gsdk_voice}", "RtcVoice: headset plugged: %s", plugged);
        listener.setSpeakerphoneEnabled(!plugged);
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    }
}
