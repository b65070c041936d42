/*
 * Pairs a list of Banner items with a ResponseList of Moments in one reply body.
 */
package com.melvovik.app.network.model.response;

import java.util.ArrayList;

public class MomentsResponse {

    private ArrayList<Banner> banners;
    private ResponseList<Moments> moments;

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public ResponseList<Moments> getMoments() {
        return moments;
    }

    public void setMoments(ResponseList<Moments> moments) {
        this.moments = moments;
    }

    /**
     * The output depends on the toString of ArrayList, Banner and ResponseList, and null fields
     * print as null.
     */
    @Override
    public String toString() {
        return "MomentsResponse{" +
                "banners=" + banners +
                ", moments=" + moments +
                '}';
    }
}
