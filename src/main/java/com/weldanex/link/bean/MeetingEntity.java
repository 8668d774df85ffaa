/*
 * A plain Gson bean for one meeting in list replies. Gson fills each field from the JSON key of
 * the same name, so a renamed field is left at its default.
 */
package com.weldanex.link.bean;

import java.util.ArrayList;

/**
 * One meeting. status: 1 not started, 2 live, 3 finished. share_name is empty unless someone
 * shares, and its third "_" part is the sharer's user id.
 */
public class MeetingEntity {
    private int id;
    private String name;
    private String start_at;
    private int status;
    /**
     * This is null when the reply has no meeting_users key, so check it before iterating.
     */
    private ArrayList<MeetingUserEntity> meeting_users;
    private String group_id;
    /**
     * For example, "a_b_7".split("_") gives a, b and 7, so the sharer is user 7.
     */
    private String share_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<MeetingUserEntity> getMeeting_users() {
        return meeting_users;
    }

    public void setMeeting_users(ArrayList<MeetingUserEntity> meeting_users) {
        this.meeting_users = meeting_users;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getShare_name() {
        return share_name;
    }

    public void setShare_name(String share_name) {
        this.share_name = share_name;
    }
}
