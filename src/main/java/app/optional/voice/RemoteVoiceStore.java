/*
 * Playback runs in this order: getPlayVoiceFile hops to the main thread and checks connectivity.
 * It then subscribes a VoiceUrlResource to the returned MediatorLiveData and picks a URL in
 * handleDownloadUrl. The file is downloaded through a Retrofit client built for that URL's host
 * and written to disk on the disk executor. Upload runs on the network executor: it fetches upload
 * credentials, configures the one shared TTImageUploader for the voice's record file, and passes a
 * per-file completion on to reportVoiceInfo. Failures are posted as result objects with a numeric
 * code rather than thrown. The imageUploader field is the only state shared across requests, and
 * release stops it.
 */
package app.optional.voice;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.voice.api.VoiceApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.ttuploader.TTImageInfo;
import com.ss.ttuploader.TTImageUploader;
import com.ss.ttuploader.TTImageUploaderListener;

import app.main.ApiCallback;
import app.main.ApiResult;
import app.main.ResponseInput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;

/**
 * Plays and uploads voice messages through the server: a download URL is fetched, then the file is
 * saved under storePath. A recorded file is uploaded with TTImageUploader and then reported back
 * to the server. Each request's outcome is posted to the LiveData that the request returned.
 */
public class RemoteVoiceStore implements VoiceStore {

    private static final String logTag = "{VoiceMessage}";
    /**
     * Holds only the most recent uploader; startUpload stops the previous one before replacing it,
     * and release stops whichever is current.
     */
    private TTImageUploader imageUploader;
    /**
     * The application context is stored, not the context passed in; release sets this to null.
     */
    private Context mContext;
    private String storePath;
    private AppExecutors executors;
    /**
     * Supplies the language and country sent with reportVoiceInfo.
     */
    private VoiceMessageManager localeProvider;

    public RemoteVoiceStore(VoiceMessageManager localeProvider, Context context, String storePath, AppExecutors executors) {
        mContext = context.getApplicationContext();
        this.storePath = storePath;
        this.executors = executors;
        this.localeProvider = localeProvider;
    }

    @Override
    public boolean isCached(String voiceKey) {
        // Returns false for every key; downloaded files are written to disk, but this store never
        // looks them up.
        return false;
    }

    public LiveData<VoiceFileResult> getPlayVoiceFile(String voiceId) {
        MediatorLiveData<VoiceFileResult> playLiveData = new MediatorLiveData<>();
        // fetchVoiceDownloadUrl calls MediatorLiveData.addSource, which Android requires on the
        // main thread, so the work is posted there and not run on the caller's thread.
        executors.mainThread().execute(() -> runFetchDownloadUrl(voiceId, playLiveData));
        return playLiveData;
    }


    /**
     * Any request made after this fails as offline, since isNetworkAvailable catches the error
     * from the null context and returns false.
     */
    public void release() {
        mContext = null;
        storePath = null;
        if (imageUploader != null) imageUploader.stop();
    }

    private void fetchVoiceDownloadUrl(String voiceId, MediatorLiveData<VoiceFileResult> playLiveData) {
        // An offline request fails at once with -202, without any server call.
        if (!isNetworkAvailable(mContext)) {
            playLiveData.postValue(VoiceFileResult.failure(-202, "current network is off."));
            return;
        }
        // A fresh VoiceUrlResource is attached per request, and each Resource it emits is passed
        // to handleDownloadUrl.
        playLiveData.addSource(new VoiceUrlResource(voiceId).asLiveData(),
                resource -> handleDownloadUrl(voiceId, resource, playLiveData)
        );
    }

    private void downloadVoiceFile(String voiceDownloadUrl, String voiceId,
                                   MediatorLiveData<VoiceFileResult> playLiveData) {
        // NOTE: 必须加上 base url
        final String baseUrl = getUrlBase(voiceDownloadUrl);
        // A Retrofit client is created per download with the URL's scheme and host as its base,
        // and the full URL goes to downloadVoice.
        ServiceManager.get()
                .getService(IRetrofitService.class)
                .createNewRetrofit(baseUrl)
                .create(VoiceApi.class)
                .downloadVoice(voiceDownloadUrl)
                .enqueue(new ApiCallback<ResponseInput>() {

                    @Override
                    public void onResponse(Call<ResponseInput> call, ApiResult<ResponseInput> response) {
                        // The body is written on the disk executor because saveVoiceFile is a
                        // worker-thread method doing blocking stream IO.
                        executors.diskIO().execute(() -> saveDownloadedVoice(voiceId, response));
                    }

                    @Override
                    public void onFailure(Call<ResponseInput> call, Throwable t) {
                        String errorMsg = "download voice doesn't response. error:" + t.getLocalizedMessage();
                        Timber.tag(logTag).w(errorMsg);
                        // Transport failures post -202, the same code as the offline case.
                        playLiveData.postValue(VoiceFileResult.failure(-202, errorMsg));
                    }

                    private void saveDownloadedVoice(String voiceId, ApiResult<ResponseInput> response) {
                        saveVoiceFile(voiceId, response, playLiveData);
                    }
                });
    }

    @WorkerThread
    private void saveVoiceFile(String voiceKey, ApiResult<ResponseInput> response,
                               MediatorLiveData<VoiceFileResult> playLiveData) {

        // save file to cache
        try {
            InputStream is = response.body().in();
            // This is the same FileUtils.getDownloadFile path that
            // LocalVoiceStore.getPlayVoiceFile checks first for a key.
            File savedFile = FileUtils.getDownloadFile(storePath, voiceKey);
            VoiceFileResult resultData;
            if (FileUtils.writeStreamToFile(is, savedFile)) {
                resultData = VoiceFileResult.success(savedFile);
            } else {
                // A false return from writeStreamToFile posts -1; an IOException from reading the
                // body or writing the file also posts -1, with the exception message.
                resultData = VoiceFileResult.failure(-1, "save voice file error.");
            }
            playLiveData.postValue(resultData);
            Timber.tag(logTag).d("download and save save voice file success.");
        } catch (IOException e) {
            Timber.tag(logTag).e("save voice file error: %s", e.getLocalizedMessage());
            playLiveData.postValue(VoiceFileResult.failure(-1,
                    "down voice response voice has error: " + e.getMessage()));
        }
    }

    private String getUrlBase(String voiceDownloadUrl) {
        Uri uri = Uri.parse(voiceDownloadUrl);
        // Keeps only the scheme and host, joined by "://". Port, path and query are dropped, so a
        // URL on a non-default port yields a base without that port.
        return uri.getScheme() + "://" + uri.getHost();
    }

    public LiveData<VoiceUrlResult> uploadVoice(String voiceId) {

        // The voice is read from the record file stored under voiceId, so it must already have
        // been recorded under that key. Every outcome reaches this LiveData through postValue,
        // which is safe from any thread.
        MediatorLiveData<VoiceUrlResult> uploadLiveData = new MediatorLiveData<>();

        // NOTE: 网线上传需要在子线程中执行
        executors.networkIO().execute(
                () -> runFetchUploadParams(voiceId, uploadLiveData)
        );
        return uploadLiveData;
    }

    private void fetchUploadParams(String voiceId, MediatorLiveData<VoiceUrlResult> uploadLiveData) {
        // Every failure in this step posts code -103: offline, HTTP error, a body that reports
        // failure, and transport failure.
        if (!isNetworkAvailable(mContext)) {
            uploadLiveData.postValue(VoiceUrlResult.failure(-103, "current network is off."));
            return;
        }
        ServiceManager.get()
                .getService(IRetrofitService.class)
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(VoiceApi.class)
                .fetchVoiceUploadParams()
                .enqueue(new ApiCallback<VoiceTokenResponse>() {

                    @Override
                    public void onResponse(Call<VoiceTokenResponse> call, ApiResult<VoiceTokenResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                final VoiceTokenResponse.TokenData tokenData = response.body().data;
                                Timber.tag(logTag).i("fetch voice upload params service response success.");
                                // The token's user key, authorization and domain are passed
                                // straight into the uploader configuration.
                                startUpload(tokenData.userKey, tokenData.authorization, tokenData.domain, voiceId, uploadLiveData);
                            } else {
                                String errorMsg = "fetch voice upload params service response error, msg:" + response.body().message;
                                Timber.tag(logTag).i(errorMsg);
                                uploadLiveData.postValue(VoiceUrlResult.failure(-103, response.body().message));
                            }
                        } else {
                            String errorMsg = "upload voice infos service has error:" + response.rawResponse().getReason();
                            Timber.tag(logTag).i(errorMsg);
                            uploadLiveData.postValue(VoiceUrlResult.failure(-103, errorMsg));
                        }
                    }

                    @Override
                    public void onFailure(Call<VoiceTokenResponse> call, Throwable t) {
                        String errorMsg = "fetch voice upload params onFailed, errorMsg:" + t.getLocalizedMessage();
                        Timber.tag(logTag).i(errorMsg);
                        uploadLiveData.postValue(VoiceUrlResult.failure(-103, errorMsg));
                    }
                });
    }

    /**
     * Each call builds a new uploader and listener bound to this request's LiveData. A stopped
     * earlier upload therefore never posts to the new request's LiveData.
     */
    private void startUpload(String userKey, String authorization, String domain, String voiceId,
                             MediatorLiveData<VoiceUrlResult> uploadLiveData) {
        // 停掉之前的 start 任务
        if (imageUploader != null) {
            imageUploader.stop();
        }

        try {
            imageUploader = new TTImageUploader();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imageUploader != null) {

            File recordFile = FileUtils.getRecordFile(storePath, voiceId);

            // The uploader is given exactly one path, the record file for voiceId.
            imageUploader.setFilePath(1, new String[]{recordFile.getAbsolutePath()});
            imageUploader.setUserKey(userKey);
            imageUploader.setAuthorization(authorization);
            imageUploader.setImageUploadDomain(domain);

            final UploadListener uploadListener = new UploadListener(uploadLiveData);
            imageUploader.setListener(uploadListener);

            imageUploader.setObjectType("audio");

            // Boe mode is switched on only when the SDK config flag is set; otherwise the
            // uploader's own default is left untouched.
            if (SdkCoreData.getInstance().getConfig().mIsBoe) {
                imageUploader.setOpenBoe(true);
            }

            Timber.tag(logTag).i("begin to upload voice by ttuploader.");
            imageUploader.start();
        }
    }

    /**
     * Called once the uploader reports a completed file. The voice id returned to callers comes
     * from this server reply, not from the uploader.
     */
    private void reportVoiceInfo(String voiceKey, MediatorLiveData<VoiceUrlResult> uploadLiveData) {


        // A new Retrofit client for the SDK server is built for each report.
        VoiceApi voiceApi = ServiceManager.get()
                .getService(IRetrofitService.class)
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(VoiceApi.class);

        HashMap<String, String> params = new HashMap<>();
        // The key reported by the uploader is sent as voice_id. The region lookup uses mContext,
        // which release clears.
        params.put("voice_id", voiceKey);
        params.put("language_code", localeProvider.getLanguage());
        params.put("region_code", localeProvider.getCountry(mContext));

        voiceApi.uploadVoiceInfo(params)
                .enqueue(new ApiCallback<VoiceUploadResponse>() {

                    @Override
                    public void onResponse(Call<VoiceUploadResponse> call, ApiResult<VoiceUploadResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                Timber.tag(logTag).i("upload voice info success.");
                                uploadLiveData.postValue(VoiceUrlResult.success(response.body().data.voiceId));
                            } else {
                                String errMsg;
                                int errCode;
                                errCode = response.body() == null ? -1 : response.body().code;
                                errMsg = response.body() == null ? "" : response.body().message;
                                Timber.tag(logTag).i("upload voice infos service response error, msg:%s", errMsg);
                                uploadLiveData.postValue(VoiceUrlResult.failure(errCode, errMsg));
                            }
                        } else {
                            // HTTP-level failures post -103 with the raw response's reason phrase,
                            // as in fetchUploadParams.
                            String errorMsg = "upload voice infos service has error:" + response.rawResponse().getReason();
                            Timber.tag(logTag).i(errorMsg);
                            uploadLiveData.postValue(VoiceUrlResult.failure(-103, errorMsg));
                        }
                    }

                    @Override
                    public void onFailure(Call<VoiceUploadResponse> call, Throwable t) {
                        String msg = "upload voice infos onFailed, errorMsg:" + t.getLocalizedMessage();
                        Timber.tag(logTag).i(msg);
                        uploadLiveData.postValue(VoiceUrlResult.failure(-103, msg));
                    }
                });
    }

    private static boolean isNetworkAvailable(Context context) {
        try {
            // Any exception, such as a null context, counts as offline. Online means an active
            // network exists and reports isConnected.
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Object getVoice(String voiceKey) {
        return getPlayVoiceFile(voiceKey);
    }

    /**
     * Executor task for uploadVoice; it adds nothing beyond the call.
     */
    private void runFetchUploadParams(String voiceId, MediatorLiveData<VoiceUrlResult> uploadLiveData) {
        fetchUploadParams(voiceId, uploadLiveData);
    }

    /**
     * Holds the LiveData of the one upload it was created for, so its results go to that request
     * only.
     */
    class UploadListener implements TTImageUploaderListener {

        private final MediatorLiveData<VoiceUrlResult> uploadLiveData;

        UploadListener(MediatorLiveData<VoiceUrlResult> uploadLiveData) {
            this.uploadLiveData = uploadLiveData;
        }

        @Override
        public void onNotify(int vThreadState, long result, TTImageInfo imageInfo) {

            // a single completed upload is reported to the server; a failed one ends the upload
            switch (vThreadState) {
                // States 0 and 2 only log and post nothing. Any state without a case is ignored,
                // so the LiveData gets a value only through cases 3 and 4.
                case 0: {
                    Timber.tag(logTag).v("upload voice complete.");
                    break;
                }

                case 2: {
                    Timber.tag(logTag).v("upload voice fail. info :" + imageInfo);
                    break;
                }

                case 3: {
                    Timber.tag(logTag).i("upload single voice complete. info :" + imageInfo);
                    reportVoiceInfo(imageInfo.mImageToskey, uploadLiveData);
                    break;
                }

                case 4: {
                    // The locale only affects how %d formats the integer error code.
                    String errorInfo = String.format(Locale.CHINA, "upload single voice fail. errorCode: %d", imageInfo.mErrcode);
                    Timber.tag(logTag).i(errorInfo);
                    uploadLiveData.postValue(VoiceUrlResult.failure(-103, errorInfo));
                }

            }
        }
    }

    /**
     * The primary mainUrl is preferred, and voiceBackupUrl is used only when it is null or empty.
     * If the error status has no data, the resource message and -1 are posted.
     */
    private void handleDownloadUrl(String voiceId, Resource<VoiceUrlResponse> resource,
                                   MediatorLiveData<VoiceFileResult> playLiveData) {
        // Only SUCCESS and ERROR post a result; any other status is skipped, and the LiveData
        // waits for the source's next emission.
        if (resource.status == Resource.Status.SUCCESS) {
            if (resource.data != null && resource.data.isSuccess()) {
                String downloadUrl;
                if (!TextUtils.isEmpty(resource.data.data.mainUrl)) {
                    downloadUrl = resource.data.data.mainUrl;
                } else {
                    downloadUrl = resource.data.data.voiceBackupUrl;
                }
                Timber.tag(logTag).d("fetch voice download url success.");
                downloadVoiceFile(downloadUrl, voiceId, playLiveData);
            } else {
                int errCode;
                String msg;
                // A SUCCESS status whose body reports failure posts the body's code and message;
                // with no body at all it posts -1 and an empty message.
                errCode = resource.data == null ? -1 : resource.data.code;
                msg = resource.data == null ? "" : resource.data.message;
                Timber.tag(logTag).d("response data has error, {code:%d, message:%s}",
                        errCode, msg);
                playLiveData.postValue(VoiceFileResult.failure(errCode, msg));
            }
        } else if (resource.status == Resource.Status.ERROR) {
            int errorCode = resource.data == null ? -1 : resource.data.code;
            String msg = resource.data == null ? resource.message : resource.data.message;
            Timber.tag(logTag).d("service has error, {code:%d, message:%s}",
                    errorCode, msg);
            playLiveData.postValue(VoiceFileResult.failure(errorCode, msg));
        }
    }

    /**
     * Runs on the main thread, posted from getPlayVoiceFile.
     */
    private void runFetchDownloadUrl(String voiceId, MediatorLiveData<VoiceFileResult> playLiveData) {
        fetchVoiceDownloadUrl(voiceId, playLiveData);
    }
}
