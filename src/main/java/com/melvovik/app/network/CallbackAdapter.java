/*
 * Adapts Retrofit's Callback to two outcomes that a subclass implements, onSuccess and onFailure,
 * plus an optional onFinished hook. Both Retrofit entry points are final, and each one ends by
 * calling onFinished, so cleanup placed there runs once per completed request whatever the result.
 */
package com.melvovik.app.network;

import android.text.TextUtils;

import com.calbedor.library.utils.DebugLog;
import com.melvovik.app.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CallbackAdapter<T extends BaseResponse> implements Callback<T> {


    @Override
    public final void failure(RetrofitError error) {
        NetworkError networkError = new NetworkError(error);
        DebugLog.d("--" + error.getUrl() + "--" + error.getMessage() + "---\n" + error.toString());
        onFailure(networkError);
        onFinished();
    }

    @Override
    public final void success(T t, Response response) {
        // A null body skips the toast and onSuccess, so only onFinished runs.
        if (t != null) {
            t.setResponse(response);
            if (!TextUtils.isEmpty(t.getMessage())) {
                // 显示服务器返回描述信息
                ToastUtil.showLong(t.getMessage());
            }
        }

        // A reply whose code is nonzero, for example 1, has its message toasted but calls neither
        // onSuccess nor onFailure.
        if (t != null && t.getCode() == 0) {
            onSuccess(t);
        }
        onFinished();
    }

    public void onFinished() {

    }

    public abstract void onFailure(NetworkError error);

    public abstract void onSuccess(T t);
}
