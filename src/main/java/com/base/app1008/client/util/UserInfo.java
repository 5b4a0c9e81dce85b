package com.base.app1008.client.util;

/**
 * The logged-in user, as the login reply gives it.
 */
public class UserInfo {
    /**
     * No setters: both fields come only from parsing the saved JSON.
     */
    private String id;
    private String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
