/*
 * One banner entry: its image and the link it points to.
 */
package com.melvovik.app.network.model.response;

public class Banner {
    private Image image;
    private String url;

    public Image getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
