/*
 * One group in a city list: the group's initial, a title and the cities under it.
 */
package com.melvovik.app.network.model.response;

import java.util.ArrayList;

public class Cities {
    private String initial;
    private String title;
    private ArrayList<CityItem> cities;

    public String getInitial() {
        return initial;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<CityItem> getCities() {
        return cities;
    }
}
