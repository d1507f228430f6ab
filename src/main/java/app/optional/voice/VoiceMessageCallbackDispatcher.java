/*
 * Relays voice recording, upload, download and playback events to the two listeners given at
 * construction. Record-side events and upload success go to the record listener, and download and
 * playback events go to the play listener. Each package-private notify method runs its handler at
 * once when called on the Android main thread. Otherwise it wraps the handler in a task for the
 * appExecutors.mainThread() executor. Handlers check their listener for null only when they run,
 * so clearListeners also silences tasks that are queued but not yet run.
 */
package app.optional.voice;

import android.os.Looper;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IRecordVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;

import java.io.File;

public class VoiceMessageCallbackDispatcher {

    /**
     * Receives download success, play start, play error and play complete events. It may be null
     * from construction on, or after clearListeners.
     */
    private IPlayVoiceListener playListener;
    /**
     * Receives record start, volume, error, tick, tick-finish, complete and upload-success events.
     * A null listener is tolerated in the same way.
     */
    private IRecordVoiceListener mRecordVoiceListener;

    /**
     * Supplies the executor used when a notify call arrives off the main thread.
     */
    private AppExecutors appExecutors;

    public VoiceMessageCallbackDispatcher(IPlayVoiceListener playListener, IRecordVoiceListener recordVoiceListener, AppExecutors appExecutors) {
        this.playListener = playListener;
        this.mRecordVoiceListener = recordVoiceListener;
        this.appExecutors = appExecutors;
    }

    /**
     * On the main thread the listener has run before this method returns. From any other thread it
     * runs later, so the caller cannot rely on delivery having happened yet.
     */
    void notifyRecordStart() {
        if (isMainThread()) {
            handlerRecordStart();
        } else {
            appExecutors.mainThread().execute(this::dispatchRecordStart);
        }
    }

    /**
     * The lambda captures volume, so the queued task reports the value from the moment of the
     * call, not a later one.
     */
    void notifyRecordVolume(final double volume) {
        if (isMainThread()) {
            handlerRecordVolume(volume);
        } else {
            appExecutors.mainThread().execute(() -> dispatchRecordVolume(volume));
        }
    }

    /**
     * The code and message pass through unchanged; any mapping to public error codes happens in
     * the caller.
     */
    void notifyRecordError(final int code, final String message) {
        if (isMainThread()) {
            handlerRecordError(code, message);
        } else {
            appExecutors.mainThread().execute(() -> dispatchRecordError(code, message));
        }
    }

    void notifyRecordTick(final long time) {
        if (isMainThread()) {
            handlerRecordTick(time);
        } else {
            appExecutors.mainThread().execute(() -> dispatchRecordTick(time));
        }
    }

    void notifyRecordTickFinish() {
        if (isMainThread()) {
            handlerRecordTickFinish();
        } else {
            appExecutors.mainThread().execute(this::dispatchRecordTickFinish);
        }
    }

    void notifyRecordComplete(final long duration) {
        if (isMainThread()) {
            handlerRecordComplete(duration);
        } else {
            appExecutors.mainThread().execute(() -> dispatchRecordComplete(duration));
        }
    }

    /**
     * Upload success is routed to the record listener, not the play listener.
     */
    void notifyUploadSuccess(final VoiceInfo voiceInfo) {
        if (isMainThread()) {
            handlerUploadSuccess(voiceInfo);
        } else {
            appExecutors.mainThread().execute(() -> dispatchUploadSuccess(voiceInfo));
        }
    }

    /**
     * The play listener gets both the voice id and the downloaded file.
     */
    void notifyDownloadSuccess(final String voiceId, final File file) {
        if (isMainThread()) {
            handlerDownloadSuccess(voiceId, file);
        } else {
            appExecutors.mainThread().execute(() -> dispatchDownloadSuccess(voiceId, file));
        }
    }

    void notifyPlayStart(final String voiceId) {
        if (isMainThread()) {
            handlerPlayStart(voiceId);
        } else {
            appExecutors.mainThread().execute(() -> dispatchPlayStart(voiceId));
        }
    }

    void notifyPlayError(final int code, final String message) {
        if (isMainThread()) {
            handlerPlayError(code, message);
        } else {
            appExecutors.mainThread().execute(() -> dispatchPlayError(code, message));
        }
    }

    void notifyPlayComplete(final String voiceId) {
        if (isMainThread()) {
            handlerPlayComplete(voiceId);
        } else {
            appExecutors.mainThread().execute(() -> dispatchPlayComplete(voiceId));
        }
    }

    /**
     * Only the references are dropped. Tasks already queued still run, but they find null
     * listeners and do nothing.
     */
    public void clearListeners() {
        this.playListener = null;
        this.mRecordVoiceListener = null;
    }

    /**
     * Every handler follows the same pattern: it skips silently when its listener is null and
     * otherwise forwards the arguments unchanged.
     */
    private void handlerRecordStart() {
        if (mRecordVoiceListener != null) {
            mRecordVoiceListener.onStart();
        }
    }

    private void handlerRecordVolume(double volume) {
        if (mRecordVoiceListener != null) {
            mRecordVoiceListener.onAudioVolume(volume);
        }
    }

    private void handlerRecordError(int code, String message) {
        if (mRecordVoiceListener != null) {
            mRecordVoiceListener.onError(code, message);
        }
    }

    private void handlerRecordTick(long time) {
        if (mRecordVoiceListener != null) {
            mRecordVoiceListener.onTick(time);
        }
    }

    private void handlerRecordTickFinish() {
        if (mRecordVoiceListener != null) {
            mRecordVoiceListener.onTickFinish();
        }
    }

    private void handlerRecordComplete(long duration) {
        if (mRecordVoiceListener != null) {
            mRecordVoiceListener.onComplete(duration);
        }
    }

    private void handlerUploadSuccess(VoiceInfo voiceInfo) {
        if (mRecordVoiceListener != null) {
            mRecordVoiceListener.onUploadSuccess(voiceInfo);
        }
    }

    private void handlerDownloadSuccess(String voiceId, File file) {
        if (playListener != null) {
            playListener.onDownLoadSuccess(voiceId, file);
        }
    }

    private void handlerPlayStart(String voiceId) {

        if (playListener != null) {
            playListener.onStart(voiceId);
        }
    }

    private void handlerPlayError(int code, String message) {
        if (playListener != null) {
            playListener.onError(code, message);
        }
    }

    private void handlerPlayComplete(String voiceId) {
        if (playListener != null) {
            playListener.onComplete(voiceId);
        }
    }

    /**
     * Compares the calling thread with the thread of the main Looper, which on Android is the UI
     * thread.
     */
    private boolean isMainThread() {

        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * The dispatch methods only forward to the matching handler; they are what the tasks queued on
     * the main-thread executor call.
     */
    private void dispatchPlayComplete(final String voiceId){
        handlerPlayComplete(voiceId);
    }

    private void dispatchPlayError(final int code, final String message){
        handlerPlayError(code, message);
    }

    private void dispatchPlayStart(final String voiceId){
        handlerPlayStart(voiceId);
    }

    private void dispatchDownloadSuccess(final String voiceId, final File file){
        handlerDownloadSuccess(voiceId, file);
    }

    private void dispatchUploadSuccess(VoiceInfo voiceInfo){
        handlerUploadSuccess(voiceInfo);
    }

    private void dispatchRecordComplete(long duration){
        handlerRecordComplete(duration);
    }

    private void dispatchRecordTickFinish(){
        handlerRecordTickFinish();
    }

    private void dispatchRecordTick(long time){
        handlerRecordTick(time);
    }

    private void dispatchRecordError(int code, String message){
        handlerRecordError(code, message);
    }

    private void dispatchRecordVolume(double volume){
        handlerRecordVolume(volume);
    }

    private void dispatchRecordStart(){
        handlerRecordStart();
    }
}
