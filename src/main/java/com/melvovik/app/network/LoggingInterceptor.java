/*
 * An OkHttp interceptor that hands each request on unchanged and returns the response as received;
 * it writes no log and alters nothing.
 */
package com.melvovik.app.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 网络拦截器.
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);
        return response;
    }
}
