/*
 * Fetches records asynchronously; the response body is left untyped, so callers receive a raw
 * BaseResponse.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;

import retrofit.http.GET;

public interface IRecordService {
    @GET("/api/records/")
    void getRecords(CallbackAdapter<BaseResponse> cb);
}
