/*
 * Login reply data: the token and the logged-in user.
 */
package com.melvovik.app.network.model.response;

public class Login {
    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
