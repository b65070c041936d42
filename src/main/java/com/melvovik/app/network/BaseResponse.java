/*
 * Generic reply envelope; T is the type of the payload read into data.
 */
package com.melvovik.app.network;

import retrofit.client.Response;

/**
 * 服务器返回的统一结构：code 为 0 表示成功，message 为描述，data 为内容
 */
public class BaseResponse<T> {

    private int code;
    private String message;
    public T data;
    /**
     * transient keeps the raw HTTP response out of serialization; it is attached only afterwards,
     * through setResponse.
     */
    private transient Response response;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
