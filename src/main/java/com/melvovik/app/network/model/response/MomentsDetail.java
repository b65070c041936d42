/*
 * A post together with its comments, each comment being a Moments inside a ResponseList.
 */
package com.melvovik.app.network.model.response;

public class MomentsDetail extends Moments {
    private ResponseList<Moments> comments;

    public ResponseList<Moments> getComments() {
        return comments;
    }
}
