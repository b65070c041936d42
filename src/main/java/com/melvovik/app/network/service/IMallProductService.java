/*
 * Fetches products, either a page of the list by offset or a single product by id, e.g. id 5
 * requests /api/products/5/. Results arrive asynchronously through the callback.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.Product;
import com.melvovik.app.network.model.response.ResponseList;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IMallProductService {
    @GET("/api/products/")
    void getProducts(@Query("offset") int offset,
                     CallbackAdapter<BaseResponse<ResponseList<Product>>> cb);

    @GET("/api/products/{id}/")
    void getProduct(@Path("id") int id,
                    CallbackAdapter<BaseResponse<Product>> cb);
}
