/*
 * Pairs a mic on or off flag with a user id string; its fields and accessors match EventBusMic, so
 * the two differ only by type.
 */
package com.weldanex.link.bean.control;

public class EventBusMicForMember {
    private boolean micOn;
    private String userId;

    public boolean isMicOn() {
        return micOn;
    }

    public void setMicOn(boolean micOn) {
        this.micOn = micOn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
