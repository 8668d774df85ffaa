/*
 * Pairs a user id string with a video on or off flag, each set and read through plain getters and
 * setters.
 */
package com.weldanex.link.bean.control;

public class EventBusVideo {
    private String userId;
    private boolean videoOn;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }
}
