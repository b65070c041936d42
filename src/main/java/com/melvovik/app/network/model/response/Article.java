/*
 * Groups a list of Knowledge articles under one send time, with setters that return this for
 * chaining.
 */
package com.melvovik.app.network.model.response;

import java.util.ArrayList;

public class Article {

    private String send_time; // 发送的时间

    /**
     * Null until set; the getter returns this same list, so changes made to it show through this
     * object.
     */
    private ArrayList<Knowledge> articles;

    public String getSend_time() {
        return send_time;
    }

    public Article setSend_time(String send_time) {
        this.send_time = send_time;
        return this;
    }

    public ArrayList<Knowledge> getArticles() {
        return articles;
    }

    public Article setArticles(ArrayList<Knowledge> articles) {
        this.articles = articles;
        return this;
    }
}
