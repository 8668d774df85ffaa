package com.weldanex.link.bean.control;

/**
 * Posted when a member's mic or camera state changed; userId is the member's user id as a String.
 */
public class EventBusUser {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
