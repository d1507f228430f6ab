// Small working replacement for the SDK's network client fork (see README): it builds real HTTP
// requests from an interface's annotations, sends them with HttpURLConnection and converts JSON
// bodies with Gson.
package com.bytedance.retrofit2;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.main.ApiCallback;
import app.main.ApiResult;
import app.main.ResponseInput;

public class Retrofit {
    private static final Gson GSON = new Gson();
    private static final Executor WORKERS = Executors.newCachedThreadPool();

    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            if (method.getReturnType() == LiveData.class) {
                return new HttpCall<>(method, args, ((ParameterizedType) type).getActualTypeArguments()[0]).asLiveData();
            }
            return new HttpCall<>(method, args, type);
        });
    }

    private class HttpCall<T> implements Call<T> {
        private final String httpMethod;
        private final Type bodyType;
        private String url;
        private Object body;

        HttpCall(Method method, Object[] args, Type bodyType) {
            this.bodyType = bodyType;
            GET get = method.getAnnotation(GET.class);
            httpMethod = get != null ? "GET" : "POST";
            url = baseUrl + (get != null ? get.value() : method.getAnnotation(POST.class).value());
            StringBuilder query = new StringBuilder();
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation a : annotations[i]) {
                    if (a instanceof Url) {
                        url = (String) args[i];
                    } else if (a instanceof Body) {
                        body = args[i];
                    } else if (a instanceof Query && args[i] != null) {
                        query.append(query.length() == 0 ? '?' : '&').append(((Query) a).value()).append('=')
                                .append(URLEncoder.encode(String.valueOf(args[i]), StandardCharsets.UTF_8));
                    }
                }
            }
            url += query;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ApiResult<T> execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            Response raw = new Response(status, connection.getResponseMessage());
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (bodyType == ResponseInput.class) {
                return new ApiResult<>(raw, (T) new ResponseInput(in));
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    input.transferTo(text);
                }
            }
            return new ApiResult<>(raw, GSON.fromJson(text.toString(StandardCharsets.UTF_8), bodyType));
        }

        @Override
        public void enqueue(ApiCallback<T> callback) {
            WORKERS.execute(() -> {
                ApiResult<T> result;
                try {
                    result = execute();
                } catch (Exception e) {
                    callback.onFailure(this, e);
                    return;
                }
                callback.onResponse(this, result);
            });
        }

        LiveData<ApiResponse<T>> asLiveData() {
            MutableLiveData<ApiResponse<T>> live = new MutableLiveData<>();
            WORKERS.execute(() -> {
                try {
                    ApiResult<T> result = execute();
                    Response raw = result.rawResponse();
                    live.postValue(new ApiResponse<>(raw.getStatus(), result.body(),
                            result.isSuccessful() ? null : raw.getReason()));
                } catch (Exception e) {
                    live.postValue(new ApiResponse<>(-1, null, e.toString()));
                }
            });
            return live;
        }
    }
}
