/*
 * Declares a Retrofit call that fetches the city list asynchronously and hands the wrapped list to
 * the callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.Cities;

import java.util.List;

import retrofit.http.GET;

public interface ICitiesService {
    @GET("/foundation/cities/")
    void getCities(CallbackAdapter<BaseResponse<List<Cities>>> cb);
}
