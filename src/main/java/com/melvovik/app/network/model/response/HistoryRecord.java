/*
 * One history record: its server id and its image, which is null for a record without a photo.
 */
package com.melvovik.app.network.model.response;

public class HistoryRecord {
    private int id;
    private Image image;

    public int getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }
}
