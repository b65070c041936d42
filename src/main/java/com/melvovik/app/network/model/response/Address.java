/*
 * An address record from the server with contact name, phone, city, details and a default flag. It
 * is Serializable, so it can travel in an Intent or Bundle.
 */
package com.melvovik.app.network.model.response;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private String name;
    private String phone;
    private String city;
    private String detail_address;
    private boolean is_default;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public boolean is_default() {
        return is_default;
    }
}
