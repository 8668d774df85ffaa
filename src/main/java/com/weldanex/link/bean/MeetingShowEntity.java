/*
 * A Gson bean for a meeting's detail reply. Fields are filled by JSON key name, and either field
 * stays null when its key is absent.
 */
package com.weldanex.link.bean;

import java.util.ArrayList;

/**
 * A meeting's members and the caller's own entry.
 */
public class MeetingShowEntity {
    private ArrayList<MeetingUserEntity> meeting_users;
    /**
     * Same type as the listed members' entries.
     */
    private MeetingUserEntity my_info;

    public ArrayList<MeetingUserEntity> getMeeting_users() {
        return meeting_users;
    }

    public void setMeeting_users(ArrayList<MeetingUserEntity> meeting_users) {
        this.meeting_users = meeting_users;
    }

    public MeetingUserEntity getMy_info() {
        return my_info;
    }

    public void setMy_info(MeetingUserEntity my_info) {
        this.my_info = my_info;
    }
}
