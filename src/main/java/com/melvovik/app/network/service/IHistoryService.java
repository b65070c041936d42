/*
 * Retrofit endpoints for per-month records: listing them, creating one from an image URL string,
 * and deleting one by id. Each call returns at once and reports through its callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.History;
import com.melvovik.app.network.model.response.Upload;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IHistoryService {
    /**
     * The month string becomes a path segment and type a query, e.g. month m with type 2 requests
     * /api/month-records/m/?apparatus_type=2.
     */
    @GET("/api/month-records/{month}/")
    void getRecords(@Path("month") String month,
                    @Query("apparatus_type") int type,
                    CallbackAdapter<BaseResponse<History>> cb);

    @FormUrlEncoded
    @POST("/api/records/")
    void newRecords(@Field("image_url") String image_url,
                    @Field("apparatus_type") int type,
                    CallbackAdapter<BaseResponse<Upload>> cb);

    @DELETE("/api/records/{id}/")
    void deleteRecords(@Path("id") int id,
                       CallbackAdapter<BaseResponse> cb);
}
