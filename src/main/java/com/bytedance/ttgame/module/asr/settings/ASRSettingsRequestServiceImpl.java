/*
 * Implements the settings library's RequestService with one GET to /gsdk/settings, built through
 * the app's IRetrofitService. A response that passes every check has its data.settings wrapped in
 * a new JSONObject and returned as SettingsData.
 */
package com.bytedance.ttgame.module.asr.settings;

import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import org.json.JSONObject;

import java.io.IOException;

import app.main.ApiResult;
import app.optional.voice.BaseResponse;
import timber.log.Timber;

/**
 * Fetches this app's settings from the game server on the calling thread. Any failure gives null.
 */
public class ASRSettingsRequestServiceImpl implements RequestService {

    private static final String TAG = "ASRSettingsRequest";

    interface SettingsApi {
        /**
         * The path is resolved against the GSDK_SERVER_URL passed to createNewRetrofit.
         */
        @GET("/gsdk/settings")
        Call<BaseResponse> fetchSettings();
    }

    @Override
    public SettingsData request() {
        try {
            // A new Retrofit instance is created for every request, and execute() blocks until the
            // response arrives.
            ApiResult<BaseResponse> result = ServiceManager.get().getService(IRetrofitService.class)
                    .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                    .create(SettingsApi.class)
                    .fetchSettings()
                    .execute();
            // Needs an HTTP success, a non-null body and body().isSuccess(); if any of them fails,
            // control falls through to return null.
            if (result.isSuccessful() && result.body() != null && result.body().isSuccess()) {
                return new SettingsData(new JSONObject(result.body().data.settings), null);
            }
        } catch (IOException e) {
            // Only IOException is caught. It is logged under TAG and the method then returns null.
            Timber.tag(TAG).e(e);
        }
        return null;
    }
}
