/*
 * One feed post with its author, image, text, creation time, like and comment counts, and whether
 * the current user liked it.
 */
package com.melvovik.app.network.model.response;

public class Moments {
    private int id;
    private User user;
    private Image image;
    private String content;
    private String created_time;
    private int like_count;
    private int comment_count;
    private boolean is_liked;

    public int getId() {
        return id;
    }

    public User getUser() {
        return user;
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

    public int getLike_count() {
        return like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public boolean is_liked() {
        return is_liked;
    }

    /**
     * The only setter, so the liked flag can change on the client without a new fetch.
     */
    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }
}
