/*
 * Describes the download-URL request for one voice id. createCall builds a Retrofit client for the
 * SDK server URL and calls VoiceApi.fetchVoiceUrl with that id. The inherited asLiveData yields
 * the Resource stream that RemoteVoiceStore.handleDownloadUrl consumes.
 */
package app.optional.voice;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.voice.api.VoiceApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

class VoiceUrlResource extends NetworkOnlyBoundResource<VoiceUrlResponse> {

    /**
     * Fixed at construction, so each request needs a new instance, as fetchVoiceDownloadUrl
     * creates.
     */
    private final String voiceId;

    VoiceUrlResource(String voiceId) {
        this.voiceId = voiceId;
    }

    @NonNull
    @Override
    protected LiveData<ApiResponse<VoiceUrlResponse>> createCall() {
        return ServiceManager.get()
                .getService(IRetrofitService.class)
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(VoiceApi.class)
                .fetchVoiceUrl(voiceId);
    }
}
