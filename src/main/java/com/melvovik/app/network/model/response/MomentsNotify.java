/*
 * A notification about a post: its sender, an image, text and creation time.
 */
package com.melvovik.app.network.model.response;

public class MomentsNotify {
    private int id;
    private User sender;
    private Image image;
    private String content;
    private String created_time;

    public int getId() {
        return id;
    }

    public User getSender() {
        return sender;
    }

    public Image getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_time() {
        return created_time;
    }
}
