/*
 * Drives voice messages for one activity through an AudioController, a local cache store and a
 * remote store whose results arrive as LiveData. Playback tries the cache first and otherwise
 * observes a download that detaches its observer after one result. A recording is written as a WAV
 * file under a fresh local id, and its completion starts an upload under that id; a successful
 * upload moves the cached entry to the id in the result. The inner callback and observer classes
 * each capture the id they were made for and compare it with the live fields before reporting.
 * release() frees the controller and loader, drops the listeners and nulls both ids.
 */
package app.optional.voice;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ttgame.core.ISdkEngineService;
import com.bytedance.ttgame.core.SdkEngine;
import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;
import com.bytedance.ttgame.sdk.module.location.model.Location;

import app.main.LocationCommon;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Coordinates recording, upload, download and playback of voice messages. Results go out through
 * VoiceMessageCallbackDispatcher. A late callback from an earlier play or record session is discarded
 * when its id no longer matches currentVoiceId or recordVoiceId.
 */
public class VoiceMessageManager {

    private static final String TAG = "{VoiceMessage}";

    private Context context;

    private AudioController mAudioController;

    /**
     * The pending download observer and the LiveData it watches, kept so that a new playVoice can
     * detach the old observer. The observer also clears this field itself after its first result.
     */
    private PlayObserver playObserver;
    private LiveData<VoiceFileResult> playLiveData;

    private UploadObserver uploadObserver;
    private LiveData<VoiceUrlResult> uploadLiveData;

    private VoiceHost host;

    private LocalVoiceStore voiceCache;
    private RemoteVoiceStore voiceLoader;
    private VoiceMessageCallbackDispatcher callbackDispatcher;

    /**
     * Id of the voice most recently asked to play; null after stopPlay or release. It is volatile
     * so that reads from callback threads see the latest write.
     */
    private volatile String currentVoiceId;
    /**
     * Local id of the latest recording, made in beginRecordVoiceMessage. It is also the id under
     * which that recording's upload and cache entry start.
     */
    private volatile String recordVoiceId;

    /**
     * 按列表播放
     */
    private List<String> playVoiceIds = Collections.emptyList();
    /**
     * Index into playVoiceIds of the voice now playing. It is meaningful only while the list is
     * non-empty.
     */
    private int playIndex = 0;

    /**
     * The cache, the remote store and the dispatcher are all built once from the host's config.
     * The dispatcher keeps the listeners that the config returns at this moment.
     */
    public VoiceMessageManager(Activity context, VoiceHost host) {
        this.context = context;
        mAudioController = new AudioController(context);
        this.host = host;
        VoiceMessageConfig config = host.getConfig();
        this.voiceCache = new LocalVoiceStore(config, AppExecutors.getInstance());
        this.voiceLoader = new RemoteVoiceStore(this, context, config.getVoiceStorePath(), AppExecutors.getInstance());
        this.callbackDispatcher = new VoiceMessageCallbackDispatcher(config.getPlayVoiceListener(),
                config.getRecordVoiceListener(), AppExecutors.getInstance());
    }

    /**
     * currentVoiceId is set before anything else, so callbacks bound to any earlier voice stop
     * matching from here on.
     */
    public void playVoice(final String voiceId) {

        currentVoiceId = voiceId;
        mAudioController.stop();
        // A cache hit starts playing at once, with no download observer and no download-success
        // event.
        if (voiceCache.isCached(voiceId)) {
            Timber.tag(TAG).v("current voiceId is cache.");
            startPlay(voiceCache.getPlayVoiceFile(voiceId));

        } else {
            // Detaching the earlier observer leaves at most one download able to drive playback.
            // The earlier LiveData is simply dropped.
            if (playObserver != null) {
                playLiveData.removeObserver(playObserver);
            }
            playLiveData = voiceLoader.getPlayVoiceFile(voiceId);

            playObserver = new PlayObserver(voiceId);
            playLiveData.observeForever(playObserver);
        }
    }

    /**
     * voiceList must hold at least one id, because get(0) on an empty list throws
     * IndexOutOfBoundsException. The remaining entries are started one by one from
     * notifyPlayComplete.
     */
    public void playVoiceList(final List<String> voiceList){
        playVoiceIds = voiceList;
        playIndex = 0;
        playVoice(playVoiceIds.get(playIndex));
    }

    private void startPlay(File file) {

        Timber.tag(TAG).v("perfrom play vocie, id: %s, file: %s.", currentVoiceId, file.getAbsolutePath());
        // The callback is tied to currentVoiceId as it is now, so its events count only while this
        // voice stays current.
        final PlayCallback playListener = new PlayCallback(currentVoiceId);

        // Play mode 0 is used unless the host is active, in which case the config's play mode
        // applies.
        int playMode = 0;
        if (host.isActive()) {
            playMode = host.getConfig().getPlayMode();
        }
        PlayConfig playConfig = new PlayConfigBuilder().setPlayMode(playMode).setListener(playListener).build();
        mAudioController.setConfig(playConfig);
        mAudioController.play(file);
    }

    /**
     * Clearing the list stops list playback from advancing. Nulling currentVoiceId makes every
     * outstanding play callback fail its id check.
     */
    public void stopPlay() {
        mAudioController.stop();
        clearPlayList();
        currentVoiceId = null;
    }

    /**
     * A begin call while already recording is ignored, and no listener is told. Each new recording
     * gets a fresh id, which retires any earlier RecordCallback.
     */
    public void beginRecordVoiceMessage() {
        if (mAudioController.isRecording()) {
            Timber.tag(TAG).w("current is recording.");
            return;
        }
        recordVoiceId = FileUtils.generateFileName();
        // When the host is inactive, the empty string is what reaches FileUtils.getRecordDirPath.
        String voiceStorePath = "";
        if (host.isActive()) {
            voiceStorePath = host.getConfig().getVoiceStorePath();
        }
        RecordCallback recordCallback = new RecordCallback(recordVoiceId);
        // The output file name is the record id plus a WAV extension, inside the record directory
        // derived from the store path.
        RecordBuilder recordBuilder = new PresetRecordBuilder()
                .setOutputPath(FileUtils.getRecordDirPath(voiceStorePath))
                .setFilename(FileUtils.addWavExtension(recordVoiceId))
                .setListener(recordCallback);
        mAudioController.setRecordConfig(recordBuilder.build());
        mAudioController.startRecording();

    }

    /**
     * Passes false to finishRecording, whereas cancelRecording passes true. An upload starts only
     * from RecordCallback.onComplete.
     */
    public void stopRecording() {
        mAudioController.finishRecording(false);
    }

    public void cancelRecording() {
        mAudioController.finishRecording(true);
    }

    /**
     * After this, the listeners are gone and both ids are null, so any event still in flight
     * reaches nobody.
     */
    public void release() {
        mAudioController.release();
        callbackDispatcher.clearListeners();
        voiceLoader.release();

        currentVoiceId = null;
        recordVoiceId = null;
    }

    /**
     * Completion is reported first, then the list advances if one is active. Example: with three
     * ids, after the third finishes playIndex becomes 3, which is not below size 3, so the list is
     * cleared instead of playing another voice.
     */
    private void notifyPlayComplete(final String voiceId) {

        callbackDispatcher.notifyPlayComplete(voiceId);

        if (playVoiceIds.isEmpty()){
            return;
        }

        playIndex++;
        if (playIndex < playVoiceIds.size()){
            playVoice(playVoiceIds.get(playIndex));
        } else {
            clearPlayList();
        }
    }

    private void clearPlayList(){
        playVoiceIds = Collections.emptyList();
        playIndex = 0;
    }

    /**
     * The VoiceInfo pairs the duration with recordVoiceId as it stands now. The upload gets no
     * caller listener, so its outcome reaches only the record listener.
     */
    private void handleRecordComplete(long duration) {
        if (callbackDispatcher != null) {
            callbackDispatcher.notifyRecordComplete(duration);
        }
        VoiceInfo voiceInfo = new VoiceInfo(duration, recordVoiceId);
        uploadVoice(voiceInfo, null);
    }

    /**
     * Starting an upload detaches the observer of any earlier one still pending. The caller's
     * listener, if given, hears both success and failure.
     */
    public void uploadVoice(VoiceInfo voiceInfo, IUploadVoiceListener uploadVoiceListener) {
        String voiceId = voiceInfo.getVoiceId();
        if (uploadObserver != null) {
            uploadLiveData.removeObserver(uploadObserver);
        }
        // The remote store uploads under the local voice id; the id to use afterwards comes back
        // in the VoiceUrlResult.
        uploadLiveData = voiceLoader.uploadVoice(voiceId);
        uploadObserver = new UploadObserver(voiceInfo, uploadVoiceListener);
        uploadLiveData.observeForever(uploadObserver);
    }

    /**
     * 从ISdkEngineService获取language
     */
    public String getLanguage() {
        // Looks up the engine service component from the SdkEngine singleton on each call and
        // casts it to ISdkEngineService.
        ISdkEngineService sdkEngine = (ISdkEngineService) SdkEngine.getInstance().getComponent(ISdkEngineService.class);
        return sdkEngine.getLanguage();
    }

    /**
     * 从保存的位置信息获取country, 没有位置信息时使用系统默认的country
     * @param context
     */
    public String getCountry(Context context) {
        Location locationInfo = LocationCommon.getLocationInfoFromSp(context);
        if (locationInfo == null) {
            Timber.tag("Gsdk_Voice").e("LocationCommon.getLocationInfoFromSp(context) == null");
            return Locale.getDefault().getCountry();
        }
        return locationInfo.getCountryCode();
    }

    /**
     * Bound to one voice id. onStop only logs and never notifies a listener.
     */
    class PlayCallback implements PlayListener {

        private String mVoiceId;

        public PlayCallback(String voiceId) {
            this.mVoiceId = voiceId;
        }

        @Override
        public void onPlayStart() {

            if (TextUtils.equals(currentVoiceId, mVoiceId) && callbackDispatcher != null) {
                Timber.tag(TAG).d("voice play onStart.");
                callbackDispatcher.notifyPlayStart(mVoiceId);
            }
        }

        @Override
        public void onStop() {
            Timber.tag(TAG).d("voice play onStop.");
        }

        @Override
        public void onPlayError(int code) {
            if (TextUtils.equals(currentVoiceId, mVoiceId) && callbackDispatcher != null) {
                Timber.tag(TAG).d("voice play onError, code:%d.", code);
                // Every player error code becomes -201 for the listener; the raw code survives
                // only in the message text.
                final int errorCode = -201;
                final String message = "play voice has error, error: " + code;

                callbackDispatcher.notifyPlayError(errorCode, message);
            }
        }

        @Override
        public void onPlayComplete() {
            if (TextUtils.equals(currentVoiceId, mVoiceId) && callbackDispatcher != null) {
                Timber.tag(TAG).d("voice play onComplete.");
                // Goes through notifyPlayComplete rather than the dispatcher directly, so list
                // playback can advance.
                notifyPlayComplete(mVoiceId);
            }
        }
    }

    /**
     * Bound to the recording id it was created for; onCancel only logs and sends no event.
     */
    class RecordCallback implements RecordListener {
        private String mVoiceId;

        public RecordCallback(String voiceId) {
            this.mVoiceId = voiceId;
        }

        @Override
        public void onStart() {

            if (TextUtils.equals(recordVoiceId, mVoiceId) && callbackDispatcher != null) {
                Timber.tag(TAG).d("record start.");
                callbackDispatcher.notifyRecordStart();
            }
        }

        @Override
        public void onVolumeChanged(double volume) {
            // Volume updates skip the id check and are forwarded whenever the dispatcher exists.
            if (callbackDispatcher != null) {
                Timber.tag(TAG).d("onAudioVolume = " + volume);
                callbackDispatcher.notifyRecordVolume(volume);
            }
        }

        @Override
        public void onCancel() {
            Timber.tag(TAG).d("record cancel.");
        }

        @Override
        public void onError(int code) {

            if (TextUtils.equals(recordVoiceId, mVoiceId) && callbackDispatcher != null) {
                Timber.tag(TAG).d("reord voice onError, code:%d.", code);
                // A too-short take maps to -101. Any other code maps to -102, with the
                // raw code in the message.
                if (code == Recorder.ERROR_TOO_SHORT) {
                    callbackDispatcher.notifyRecordError(-101, "recording too short.");
                } else {
                    callbackDispatcher.notifyRecordError(-102,
                            "recording has error, code:" + code);
                }
            }
        }

        @Override
        public void onProgress(long time) {
            if (TextUtils.equals(recordVoiceId, mVoiceId) && callbackDispatcher != null) {
                Timber.tag(TAG).d("record voice onTick, time: %d.", time);
                callbackDispatcher.notifyRecordTick(time);
            }
        }

        @Override
        public void onFinish() {
            if (TextUtils.equals(recordVoiceId, mVoiceId) && callbackDispatcher != null) {
                Timber.tag(TAG).d("record voice onTickFinish.");
                callbackDispatcher.notifyRecordTickFinish();
            }
        }

        @Override
        public void onComplete(File file, long duration) {
            // There is no dispatcher check here, because handleRecordComplete makes its own check
            // before notifying, and the upload starts either way.
            if (TextUtils.equals(recordVoiceId, mVoiceId)) {
                Timber.tag(TAG).d("record complete, duration: %d.", duration);
                handleRecordComplete(duration);
            }
        }
    }

    class PlayObserver implements Observer<VoiceFileResult> {

        /**
         * A download result with this code reaches the play listener as error 6; every other
         * failure reaches it as -202.
         */
        private static final int CODE_DOWNLOAD_RISK_CONTROL = -1107;
        private String playVoiceId;

        public PlayObserver(String voiceId) {
            this.playVoiceId = voiceId;
        }

        void onPlayFileResult(@Nullable VoiceFileResult result) {

            if (TextUtils.equals(currentVoiceId, playVoiceId) && callbackDispatcher != null) {

                // On success the download is announced first, and then playback starts from the
                // same file.
                if (result.isSuccess()) {
                    callbackDispatcher.notifyDownloadSuccess(playVoiceId, result.getFile());
                    startPlay(result.getFile());
                } else {
                    if (result.getCode() == CODE_DOWNLOAD_RISK_CONTROL) {
                        callbackDispatcher.notifyPlayError(6, result.getMessage());
                    } else {
                        callbackDispatcher.notifyPlayError(-202, result.getMessage());
                    }
                }
            }

            // The observer removes itself after the first result whether or not its voice was
            // still current, so it handles at most one result.
            playLiveData.removeObserver(this);
            playObserver = null;
        }

        @Override
        public void onChanged(@Nullable VoiceFileResult result) {
            onPlayFileResult(result);
        }
    }

    class UploadObserver implements Observer<VoiceUrlResult> {

        private VoiceInfo mVoiceInfo;
        private IUploadVoiceListener uploadListener;

        public UploadObserver(VoiceInfo voiceInfo, IUploadVoiceListener uploadVoiceListener) {
            this.mVoiceInfo = voiceInfo;
            this.uploadListener = uploadVoiceListener;
        }

        void onUploadResult(@Nullable VoiceUrlResult result) {

            // On success the cached entry is moved under the server's voice id. On failure it is deleted. The
            // record listener hears only about the latest recording, while the caller's listener
            // always hears.
            if (result.isSuccess()) {
                String voiceId = mVoiceInfo.getVoiceId();
                voiceCache.moveVoice(voiceId, result.getVoiceId());
                if (TextUtils.equals(recordVoiceId, voiceId) && callbackDispatcher != null) {
                    // The reported VoiceInfo carries the server's voice id in place of the local voice id.
                    VoiceInfo voiceInfo = new VoiceInfo(mVoiceInfo.getDurationMs(), result.getVoiceId());
                    callbackDispatcher.notifyUploadSuccess(voiceInfo);
                }
                if (uploadListener != null){
                    uploadListener.onUploadSuccess(result.getVoiceId());
                }
            } else {
                String voiceId = mVoiceInfo.getVoiceId();
                voiceCache.deleteVoice(voiceId);
                if (TextUtils.equals(recordVoiceId, voiceId) && callbackDispatcher != null) {
                    callbackDispatcher.notifyRecordError(-103, result.getMessage());
                }
                if (uploadListener != null){
                    uploadListener.onError(-103, result.getMessage());
                }
            }

            // The same one-result pattern as PlayObserver: detach, then clear the field so the
            // next uploadVoice has nothing to remove.
            uploadLiveData.removeObserver(this);
            uploadObserver = null;
        }

        @Override
        public void onChanged(@Nullable VoiceUrlResult result) {
            onUploadResult(result);
        }
    }
}
