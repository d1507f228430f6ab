/*
 * Takes local video setup requests and speakerphone on/off switches, such as those from headset
 * broadcasts.
 */
package app.optional.voice;

import android.content.Context;

public interface VoiceEventListener {

    void onSetupLocalVideo(Context context);

    void setSpeakerphoneEnabled(boolean value);
}
