/*
 * Popup data returned by the use sync. MainActivity checks is_show before opening PopupActivity;
 * the other fields describe the popup.
 */
package com.melvovik.app.network.model.response;

public class MainPopup {
    private boolean is_show;
    private int popup_type;
    private String title;
    private String content;
    private String image;
    private String url;

    public boolean is_show() {
        return is_show;
    }

    public int getPopup_type() {
        return popup_type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
