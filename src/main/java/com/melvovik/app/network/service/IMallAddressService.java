/*
 * Retrofit endpoints for the user's delivery addresses: paged listing, creating, updating and
 * deleting. Create and update send form-encoded bodies with the same four text fields. Update and
 * delete target one address by its numeric id in the path. Results are delivered asynchronously to
 * the callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.Address;
import com.melvovik.app.network.model.response.ResponseList;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IMallAddressService {
    @GET("/api/addresses/")
    void getAddresses(@Query("offset") int offset,
                      CallbackAdapter<BaseResponse<ResponseList<Address>>> cb);

    @FormUrlEncoded
    @POST("/api/addresses/")
    void createAddress(@Field("name") String name,
                       @Field("phone") String phone,
                       @Field("city") String city,
                       @Field("detail_address") String address,
                       CallbackAdapter<BaseResponse> cb);

    /**
     * A PUT that also sends is_default as an int flag; a null string argument is dropped from the
     * form body rather than sent as an empty value.
     */
    @FormUrlEncoded
    @PUT("/api/addresses/{id}/")
    void updateAddress(@Path("id") int id,
                       @Field("name") String name,
                       @Field("phone") String phone,
                       @Field("city") String city,
                       @Field("detail_address") String address,
                       @Field("is_default") int is_default,
                       CallbackAdapter<BaseResponse> cb);

    @DELETE("/api/addresses/{id}/")
    void removeAddress(@Path("id") int id,
                       CallbackAdapter<BaseResponse> cb);
}
