/*
 * Response model for one meeting's detail, carrying the privateMapKey and userSig strings, a
 * meeting object and a participant record, each behind a getter and setter.
 */
package com.weldanex.link.bean;

public class MeetingDetailEntity extends CodeResponse {
    private String privateMapKey;
    private String userSig;
    private MeetingEntity meeting;
    /**
     * Snake-case name, unlike the camel-case fields above, and the accessors keep the underscore
     * as getUser_info and setUser_info.
     */
    private MeetingUserEntity user_info;

    public String getPrivateMapKey() {
        return privateMapKey;
    }

    public void setPrivateMapKey(String privateMapKey) {
        this.privateMapKey = privateMapKey;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public MeetingEntity getMeeting() {
        return meeting;
    }

    public void setMeeting(MeetingEntity meeting) {
        this.meeting = meeting;
    }

    public MeetingUserEntity getUser_info() {
        return user_info;
    }

    public void setUser_info(MeetingUserEntity user_info) {
        this.user_info = user_info;
    }
}
