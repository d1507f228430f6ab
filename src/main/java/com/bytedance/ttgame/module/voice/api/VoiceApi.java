/*
 * Declares the voice HTTP calls as a Retrofit-style interface. It covers looking up a voice's URL
 * by id, downloading from an arbitrary URL, fetching upload parameters, and posting voice info as
 * a flat string map.
 */
package com.bytedance.ttgame.module.voice.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttgame.framework.module.network.ApiResponse;

import java.util.Map;

import app.main.ResponseInput;
import app.optional.voice.VoiceTokenResponse;
import app.optional.voice.VoiceUploadResponse;
import app.optional.voice.VoiceUrlResponse;

/**
 * The game server's voice endpoints.
 */
public interface VoiceApi {

    /**
     * This is the only call that returns LiveData, so its result is observed rather than run as a
     * Call.
     */
    @GET("/gsdk/voice/url")
    LiveData<ApiResponse<VoiceUrlResponse>> fetchVoiceUrl(@Query("voice_id") String voiceId);

    @GET
    Call<ResponseInput> downloadVoice(@Url String url);

    @GET("/gsdk/voice/upload_params")
    Call<VoiceTokenResponse> fetchVoiceUploadParams();

    /**
     * Every value in the body map must already be a string.
     */
    @POST("/gsdk/voice/info")
    Call<VoiceUploadResponse> uploadVoiceInfo(@Body Map<String, String> params);
}
