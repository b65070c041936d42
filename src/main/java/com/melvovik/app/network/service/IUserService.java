/*
 * Retrofit endpoints for the account: social or phone login, logout, profile and plan settings,
 * cash-back requests, usage sync, popup and feedback. Phone login takes two calls, sendVerifyCode
 * and then login with the code that was sent. Both login routes return a Login result. Every
 * method returns at once and delivers its result to the callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.UseInfo;
import com.melvovik.app.network.model.response.FeedbackItem;
import com.melvovik.app.network.model.response.Login;
import com.melvovik.app.network.model.response.MainPopup;
import com.melvovik.app.network.model.response.User;

import java.util.ArrayList;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface IUserService {
    @FormUrlEncoded
    @POST("/foundation/oauth/")
    void oauth(@Field("social_platform") String social_platform,
               @Field("openid") String openId,
               @Field("gender") String gender,
               @Field("nickname") String nickname,
               @Field("avatar") String avatar,
               CallbackAdapter<BaseResponse<Login>> cb);

    @FormUrlEncoded
    @POST("/foundation/login/")
    void login(@Field("phone") String phone,
               @Field("verify_code") String verify_code,
               CallbackAdapter<BaseResponse<Login>> cb);

    @FormUrlEncoded
    @POST("/foundation/send-verify-code/")
    void sendVerifyCode(@Field("phone") String phone,
                        CallbackAdapter<BaseResponse> cb);

    /**
     * t is the only form field, which keeps this form-encoded POST valid, since Retrofit requires
     * at least one field.
     */
    @FormUrlEncoded
    @POST("/foundation/logout/")
    void logout(@Field("t") String t,
                CallbackAdapter<BaseResponse> cb);

    @GET("/foundation/user/")
    void getUserInfo(CallbackAdapter<BaseResponse<User>> cb);

    /**
     * Null string arguments are left out of the form body, so only non-null values are sent.
     * gender is an int and is therefore always sent.
     */
    @FormUrlEncoded
    @PUT("/foundation/user/")
    void saveUserInfo(@Field("avatar") String avatar,
                      @Field("city") String city,
                      @Field("nickname") String nickname,
                      @Field("birthday") String birthday,
                      @Field("gender") int gender,
                      @Field("email") String email,
                      CallbackAdapter<BaseResponse> cb);

    /**
     * This overload uses the same PUT endpoint but sends only the plan fields.
     */
    @FormUrlEncoded
    @PUT("/foundation/user/")
    void saveUserInfo(@Field("using_plan") int using_plan,
                      @Field("plan_time") String plan_time,
                      CallbackAdapter<BaseResponse> cb);

    /**
     * Each map entry becomes one form field, so callers choose the field names. Entries with null
     * values are skipped.
     */
    @FormUrlEncoded
    @POST("/api/cashbacks/")
    void cashBack(@FieldMap Map<String, String> map,
                  CallbackAdapter<BaseResponse> cb);

    @GET("/api/use-info")
    void getUseInfo(CallbackAdapter<BaseResponse<UseInfo>> cb);

    /**
     * Every value, counts included, is sent as a string. The reply is a MainPopup, the same type
     * that getPopPup returns.
     */
    @FormUrlEncoded
    @POST("/api/sync-usage-log/")
    void syncUsAge(@Field("usage_logs") String usage_logs,
                   @Field("apparatus_id") String apparatus_id,
                   @Field("apparatus_type") String apparatus_type,
                   @Field("total_use_amount") String total_use_amount,
                   @Field("current_period_use_amount") String current_period_use_amount,
                   CallbackAdapter<BaseResponse<MainPopup>> cb);

    @GET("/api/popup/")
    void getPopPup(CallbackAdapter<BaseResponse<MainPopup>> cb);

    @GET("/api/feedback/")
    void getFeedback(CallbackAdapter<BaseResponse<ArrayList<FeedbackItem>>> cb);

    @FormUrlEncoded
    @POST("/api/feedback/")
    void feedback(@Field("content") String content,
                  CallbackAdapter<BaseResponse> cb);
}
