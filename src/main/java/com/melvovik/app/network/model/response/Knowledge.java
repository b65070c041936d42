/*
 * An article entry with a title, a header image URL and the URL of its page.
 */
package com.melvovik.app.network.model.response;

public class Knowledge {
    private String title;
    private String head_image_url;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getUrl() {
        return url;
    }
}
