/*
 * A city's name together with its pinyin.
 */
package com.melvovik.app.network.model.response;

public class CityItem {
    private String name;
    private String pinyin;

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
