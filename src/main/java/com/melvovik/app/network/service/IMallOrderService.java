/*
 * Retrofit endpoints for the order flow: preview a purchase, create an order, request a payment
 * charge, then list, read or cancel orders. getPrepareInfo takes a product id before any order
 * exists. createOrder needs an address id and a product id, and getCharges needs the id of a
 * created order. Each call is asynchronous and reports to its callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.Order;
import com.melvovik.app.network.model.response.OrderPrepare;
import com.melvovik.app.network.model.response.ResponseList;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IMallOrderService {
    @GET("/api/orders/")
    void getOrders(@Query("offset") int offset,
                   CallbackAdapter<BaseResponse<ResponseList<Order>>> cb);

    @GET("/api/orders/{id}/")
    void getOrder(@Path("id") int id,
                  CallbackAdapter<BaseResponse<Order>> cb);

    /**
     * Despite the get prefix this is a POST. The charge comes back as a plain string inside the
     * response wrapper.
     */
    @FormUrlEncoded
    @POST("/api/charges/")
    void getCharges(@Field("order") int id,
                    @Field("channel") String channel,
                    CallbackAdapter<BaseResponse<String>> cb);

    @FormUrlEncoded
    @POST("/api/orders/")
    void createOrder(@Field("address") int address_id,
                     @Field("product") int product_id,
                     @Field("buy_amount") int amount,
                     CallbackAdapter<BaseResponse<Order>> cb);

    @DELETE("/api/orders/{id}/")
    void cancelOrder(@Path("id") int id,
                     CallbackAdapter<BaseResponse> cb);

    @GET("/api/products/{id}/confirm/")
    void getPrepareInfo(@Path("id") int id,
                        @Query("buy_amount") int amount,
                        CallbackAdapter<BaseResponse<OrderPrepare>> cb);

}
