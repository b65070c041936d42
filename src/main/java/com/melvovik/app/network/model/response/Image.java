/*
 * Holds three name strings for one picture: thumbnail, file name and large. Plain void setters and
 * getters store and return them as given. toString prints all three quoted, for example
 * Image{thumbnail='a', filename='b', large='c'}, and a null field prints as 'null'.
 */
package com.melvovik.app.network.model.response;

public class Image {

    private String thumbnail;
    private String filename;
    private String large;

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFilename() {
        return filename;
    }

    public String getLarge() {
        return large;
    }

    @Override
    public String toString() {
        return
                "Image{" +
                        "thumbnail='" + thumbnail + '\'' +
                        ", filename='" + filename + '\'' +
                        ", large='" + large + '\'' +
                        "}";
    }
}
