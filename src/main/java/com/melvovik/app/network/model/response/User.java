/*
 * Read-only user profile: id, gender and using_plan are ints, and username, nickname, avatar,
 * city, email, birthday and plan_time are strings. It has getters only. Birthday and plan_time are
 * text, and nothing here fixes what the int values of gender or using_plan mean.
 */
package com.melvovik.app.network.model.response;

public class User {
    private int id;
    private String username;
    private String nickname;
    private String avatar;
    private String city;
    private String email;
    private String birthday;
    private int gender;
    private int using_plan;
    private String plan_time;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public int getUsing_plan() {
        return using_plan;
    }

    public String getPlan_time() {
        return plan_time;
    }
}
