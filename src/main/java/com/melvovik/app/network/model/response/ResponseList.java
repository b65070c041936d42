/*
 * Generic holder for a results list; getResults returns the field itself.
 */
package com.melvovik.app.network.model.response;

import java.util.ArrayList;

public class ResponseList<T> {
    private ArrayList<T> results;

    public ArrayList<T> getResults() {
        return results;
    }
}
