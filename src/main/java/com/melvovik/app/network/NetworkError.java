/*
 * Wraps a RetrofitError and exposes its URL, message and kind as strings; each getter reads the
 * wrapped error, so it must not be null.
 */
package com.melvovik.app.network;

import retrofit.RetrofitError;

/**
 * 网络错误，不是服务器返回的错误
 */
public class NetworkError {

    private RetrofitError mRetrofitError;

    public NetworkError(RetrofitError error) {
        mRetrofitError = error;
    }


    public String getUrl() {
        return mRetrofitError.getUrl();
    }

    public String getMessage() {
        return mRetrofitError.getMessage();
    }

    /**
     * Returns the enum constant's name, for example NETWORK or HTTP.
     */
    public String getKind() {
        return mRetrofitError.getKind().name();
    }
}
