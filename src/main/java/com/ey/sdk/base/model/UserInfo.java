/*
 * Holds the user's id, name, token and picture URI as they reach IChannelListener.onLoginResult.
 * The fields are public and also have plain getters and setters.
 */
package com.ey.sdk.base.model;

/**
 * The signed-in user; every field stays null when the login failed.
 */
public class UserInfo {

    public String uid;

    public String name;

    public String token;

    /**
     * Kept as a String; it is never parsed into a Uri here.
     */
    public String profilePictureUri;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProfilePictureUri() {
        return profilePictureUri;
    }

    public void setProfilePictureUri(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }
}
