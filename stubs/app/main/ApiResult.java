// Stand-in for the SDK core's network response (replacement in stubs/, see README).
package app.main;

import com.bytedance.retrofit2.client.Response;

public class ApiResult<T> {
    private final Response raw;
    private final T body;

    public ApiResult(Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public boolean isSuccessful() {
        return raw.getStatus() >= 200 && raw.getStatus() < 300;
    }

    public T body() {
        return body;
    }

    public Response rawResponse() {
        return raw;
    }
}
