/*
 * Retrofit endpoints for the social feed: paging the public feed, the user's own posts,
 * notifications and one post's detail, plus liking, posting, commenting and deleting. A like is
 * added by POST and removed by DELETE on the same path. Comments are created with the post id as a
 * form field but deleted by their own id. Every call returns immediately and reports through its
 * callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.MomentsDetail;
import com.melvovik.app.network.model.response.MomentsNotify;
import com.melvovik.app.network.model.response.MomentsResponse;
import com.melvovik.app.network.model.response.ResponseList;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IMomentsService {
    @GET("/api/moments/")
    void getMoments(@Query("offset") int page_at,
                    CallbackAdapter<BaseResponse<MomentsResponse>> cb);

    /**
     * The post id fills the path and offset pages its detail, e.g. id 7 with offset 10 gives
     * /api/moments/7/?offset=10.
     */
    @GET("/api/moments/{id}/")
    void getMomentsDetail(@Query("offset") int page_at,
                          @Path("id") int id,
                          CallbackAdapter<BaseResponse<MomentsDetail>> cb);

    /**
     * The fixed is_mine=1 query is part of the path and offset is appended, giving
     * /api/moments/?is_mine=1&offset=20 for offset 20.
     */
    @GET("/api/moments/?is_mine=1")
    void getSelfMoments(@Query("offset") int offset,
                        CallbackAdapter<BaseResponse<MomentsResponse>> cb);

    @GET("/foundation/notifications/")
    void getNotifyMoments(@Query("offset") int offset,
                          CallbackAdapter<BaseResponse<ResponseList<MomentsNotify>>> cb);

    /**
     * t is the only form field, and Retrofit rejects a form-encoded method that has none.
     */
    @FormUrlEncoded
    @POST("/api/moments/{id}/like/")
    void like(@Path("id") int id,
              @Field("t") String t,
              CallbackAdapter<BaseResponse> cb);

    @DELETE("/api/moments/{id}/like/")
    void unLike(@Path("id") int id,
                CallbackAdapter<BaseResponse> cb);

    @FormUrlEncoded
    @POST("/api/moments/")
    void createMoments(@Field("content") String content,
                       @Field("image_url") String image_url,
                       CallbackAdapter<BaseResponse<MomentsDetail>> cb);

    @FormUrlEncoded
    @POST("/api/comments/")
    void comment(@Field("moment") int id,
                 @Field("content") String content,
                 CallbackAdapter<BaseResponse> cb);

    @DELETE("/api/moments/{id}/")
    void deleteMoments(@Path("id") int id,
                       CallbackAdapter<BaseResponse> cb);

    @DELETE("/api/comments/{id}/")
    void deleteComments(@Path("id") int id,
                        CallbackAdapter<BaseResponse> cb);
}
