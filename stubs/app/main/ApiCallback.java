// Stand-in for the SDK core's network callback (replacement in stubs/, see README).
package app.main;

import com.bytedance.retrofit2.Call;

public interface ApiCallback<T> {
    void onResponse(Call<T> call, ApiResult<T> response);

    void onFailure(Call<T> call, Throwable t);
}
