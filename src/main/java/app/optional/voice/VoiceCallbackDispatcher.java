/*
 * Delivers RTC events to an AudioCallback on the Android main thread. Each public entry method
 * checks whether the caller is already on the main looper's thread. If it is, the callback is
 * called at once; otherwise a task is posted to the AppExecutors main-thread executor, so delivery
 * is synchronous in one case and deferred in the other. The callback may be null, and each deliver
 * method checks it when it runs. Join results and volume arrays are built before the thread check,
 * so the same prepared object is delivered on either path.
 */
package app.optional.voice;

import android.os.Looper;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.AudioVolumeInfo;

/**
 * Forwards RTC events to the {@link AudioCallback} on the main thread.
 */
public class VoiceCallbackDispatcher {

    /**
     * Set only in the constructor; when it is null, every event is dropped without effect.
     */
    private AudioCallback callback;
    /**
     * Shared AppExecutors instance whose main-thread executor receives every posted delivery.
     */
    private AppExecutors mExecutors;

    public VoiceCallbackDispatcher(AudioCallback callback) {
        this.callback = callback;
        this.mExecutors = AppExecutors.getInstance();
    }

    /**
     * Called by the relay on every error path except the token-expired one; the message is
     * delivered exactly as given.
     */
    public void dispatchError(final int error, final String errorMessage) {
        if (isMainThread()) {
            handlerOnError(error, errorMessage);
        } else {
            mExecutors.mainThread().execute(() -> {
                runOnError(error, errorMessage);
            });
        }
    }

    void dispatchJoinSuccess(final String roomId, final String userId, final int elapsed) {
        // Built once before the thread check, so the direct call and the posted task deliver the
        // same result object.
        final AudioResult audioResult = AudioResult.success(roomId, userId, elapsed);
        if (isMainThread()) {
            notifySuccess(audioResult);
        } else {
            mExecutors.mainThread().execute(() -> notifySuccess(audioResult));
        }
    }

    public void dispatchUserMuteAudio(final String uid, final boolean muted) {
        if (isMainThread()) {
            handlerUserMuteAudio(uid, muted);
        } else {
            mExecutors.mainThread().execute(() -> runUserMuteAudio(uid, muted));
        }
    }

    public void dispatchUserOffline(final String uid, final int reason) {
        if (isMainThread()) {
            handlerUserOffline(uid, reason);
        } else {
            mExecutors.mainThread().execute(() -> runUserOffline(uid, reason));
        }
    }

    public void dispatchNetworkQuality(final String uid, int txQuality, int rxQuality) {
        if (isMainThread()) {
            handlerNetworkQuality(uid, txQuality, rxQuality);
        } else {
            mExecutors.mainThread().execute(() -> runNetworkQuality(uid, txQuality, rxQuality));
        }
    }

    public void dispatchLeaveChannel() {
        if (isMainThread()) {
            handlerLeaveChannel();
        } else {
            mExecutors.mainThread().execute(this::runLeaveChannel);
        }
    }

    public void onUserJoined(String uid, int elapsed) {
        if (isMainThread()) {
            deliverUserJoined(uid, elapsed);
        } else {
            mExecutors.mainThread().execute(() -> runUserJoined(uid, elapsed));
        }
    }

    public void onConnectionLost() {
        if (isMainThread()) {
            deliverConnectionLost();
        } else {
            mExecutors.mainThread().execute(this::runConnectionLost);
        }
    }

    public void dispatchAudioVolume(VolumeInfo[] speakers, int totalVolume) {
        // Requires a non-null speakers array. Each VolumeInfo is converted to the callback's
        // AudioVolumeInfo with nulls kept in place, and a zero-length input still delivers an
        // empty array.
        final AudioVolumeInfo[] audioVolumeInfos = new AudioVolumeInfo[speakers.length];
        for (int i = 0; i < speakers.length; i++) {
            if (speakers[i] == null) {
                continue;
            }
            audioVolumeInfos[i] = new AudioVolumeInfo(speakers[i].uid, speakers[i].volume);
        }

        if (isMainThread()) {
            deliverAudioVolume(audioVolumeInfos, totalVolume);
        } else {
            // The lambda captures the already converted array of new AudioVolumeInfo objects
            // rather than the input array.
            mExecutors.mainThread().execute(() -> deliverAudioVolume(audioVolumeInfos, totalVolume));
        }
    }

    /**
     * Each notify, handler and deliver method checks the callback at the moment it runs, including
     * when it runs later from a posted task.
     */
    private void notifySuccess(AudioResult audioResult) {
        if (callback != null) {
            callback.onSuccess(audioResult);
        }
    }

    private void handlerOnError(int error, String errorMessage) {
        if (callback != null) {
            callback.onError(error, errorMessage);
        }
    }

    private void handlerUserMuteAudio(String uid, boolean muted) {
        if (callback != null) {
            callback.onUserMuteAudio(uid, muted);
        }
    }

    private void handlerUserOffline(String uid, int reason) {
        if (callback != null) {
            callback.onUserOffline(uid, reason);
        }
    }

    private void handlerNetworkQuality(String uid, int txQuality, int rxQuality) {
        if (callback != null) {
            callback.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    private void handlerLeaveChannel() {
        if (callback != null) {
            callback.onLeaveChannel();
        }
    }

    private void deliverUserJoined(String uid, int elapsed) {
        if (callback != null) {
            callback.onUserJoined(uid, elapsed);
        }
    }

    private void deliverConnectionLost() {
        if (callback != null) {
            callback.onConnectionLost();
        }
    }

    private void deliverAudioVolume(AudioVolumeInfo[] speakers, int totalVolume) {
        if (callback != null) {
            callback.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    private boolean isMainThread() {
        // True only on the main looper's thread; any other thread, including other looper threads,
        // takes the posting path.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Each run method only calls the matching handler or deliver method, so a posted event reaches
     * the callback with the same arguments as a direct one, and only the timing differs.
     */
    private void runConnectionLost() {
        deliverConnectionLost();
    }

    private void runUserJoined(String uid, int elapsed) {
        deliverUserJoined(uid, elapsed);
    }

    private void runLeaveChannel() {
        handlerLeaveChannel();
    }

    private void runNetworkQuality(String uid, int txQuality, int rxQuality) {
        handlerNetworkQuality(uid, txQuality, rxQuality);
    }

    private void runUserOffline(String uid, int reason) {
        handlerUserOffline(uid, reason);
    }

    private void runUserMuteAudio(String uid, boolean muted) {
        handlerUserMuteAudio(uid, muted);
    }

    private void runOnError(int error, String errorMessage) {
        handlerOnError(error, errorMessage);
    }
}
