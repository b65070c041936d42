/*
 * Fetches a page of article sets; offset is sent as a query parameter, so offset 20 requests
 * /api/article-sets/?offset=20, and the page arrives through the callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.Article;
import com.melvovik.app.network.model.response.ResponseList;

import retrofit.http.GET;
import retrofit.http.Query;

public interface IKnowledgeService {
    @GET("/api/article-sets/")
    void getKnowledges(@Query("offset") int offset,
                       CallbackAdapter<BaseResponse<ResponseList<Article>>> cb);
}
