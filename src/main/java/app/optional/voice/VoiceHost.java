/*
 * Supplies the voice message config and whether the host is active.
 */
package app.optional.voice;

import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

public interface VoiceHost {

    VoiceMessageConfig getConfig();

    boolean isActive();
}
