// Stand-in for the network client's call (replacement in stubs/, see README).
package com.bytedance.retrofit2;

import java.io.IOException;

import app.main.ApiCallback;
import app.main.ApiResult;

public interface Call<T> {
    /** Sends the request on the calling thread. */
    ApiResult<T> execute() throws IOException;

    /** Sends the request on a worker thread and calls back there. */
    void enqueue(ApiCallback<T> callback);
}
