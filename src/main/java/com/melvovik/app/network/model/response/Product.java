/*
 * Read-only product record: an int id plus name, price, short description, image URL and page URL
 * as strings. The price is text, so any arithmetic needs parsing first.
 */
package com.melvovik.app.network.model.response;

public class Product {
    private int id;
    private String name;
    private String price;
    private String short_desc;
    private String image_url;
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }
}
