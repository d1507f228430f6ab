/*
 * Registers the volume and headset broadcast receivers on the application context and later
 * unregisters them, passing the shared VoiceEventListener to each so that it gets their events.
 * Receivers are created on register and set back to null on unregister, so each
 * register-after-unregister builds new receiver instances.
 */
package app.optional.voice;

import android.content.Context;

import com.bytedance.ttgame.module.rtc.broadcast.HeadSetBroadcast;
import com.bytedance.ttgame.module.rtc.broadcast.VolumeBroadcast;

public class BroadcastReceiverManager {

    private VolumeBroadcast volumeReceiver;
    private VoiceEventListener listener;
    private HeadSetBroadcast mHeadSetBroadcast;

    public BroadcastReceiverManager(VoiceEventListener listener) {
        this.listener = listener;
    }

    public void registerReceivers(Context context) {
        RtcLogger.d("{gsdk_voice}", "RtcVoice: register volume and headset broadcastreceiver.");
        if (volumeReceiver == null) {
            volumeReceiver = new VolumeBroadcast(listener);
        }

        // Both register and unregister resolve the application context, so the receivers are
        // registered and removed on the same context whichever activity is passed in.
        final Context appContext = context.getApplicationContext();

        appContext.registerReceiver(volumeReceiver, volumeReceiver.getIntentFilter());
        if (mHeadSetBroadcast == null) {
            mHeadSetBroadcast = new HeadSetBroadcast(listener);
        }
        appContext.registerReceiver(mHeadSetBroadcast, mHeadSetBroadcast.getIntentFilter());
    }

    public void unregisterReceivers(Context context) {
        RtcLogger.d("{gsdk_voice}", "RtcVoice: unregister volume and headset broadcastreceiver.");
        final Context appContext = context.getApplicationContext();
        // The null checks make a repeated unregister do nothing instead of unregistering a
        // receiver that is no longer registered.
        if (volumeReceiver != null) {
            appContext.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
        if (mHeadSetBroadcast != null) {
            appContext.unregisterReceiver(mHeadSetBroadcast);
            mHeadSetBroadcast = null;
        }
    }
}
