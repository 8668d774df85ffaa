package com.weldanex.link.bean;

/**
 * The login token, sent as "Authorization: Bearer token" on later requests.
 */
public class DataEntity {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
