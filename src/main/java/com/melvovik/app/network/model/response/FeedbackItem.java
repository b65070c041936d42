/*
 * One feedback message with its creation time, its text and a flag telling whether the current
 * user wrote it; setters return this for chaining.
 */
package com.melvovik.app.network.model.response;

public class FeedbackItem {
    private String created_time;
    private String content;
    private boolean is_self;

    public String getContent() {
        return content;
    }

    public FeedbackItem setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * The accessor keeps the field's name rather than a getIs_self form, and it returns false
     * until set.
     */
    public boolean is_self() {
        return is_self;
    }

    public FeedbackItem setIs_self(boolean is_self) {
        this.is_self = is_self;
        return this;
    }

    public String getCreated_time() {
        return created_time;
    }

    public FeedbackItem setCreated_time(String created_time) {
        this.created_time = created_time;
        return this;
    }
}
