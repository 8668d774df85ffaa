package com.weldanex.link;

import com.weldanex.link.bean.MeetingUserEntity;

import java.util.ArrayList;

/**
 * One pager page: up to four members, in meetingMemberMap's order.
 */
public class MeetingBean {
    public ArrayList<MeetingUserEntity> remoteUsers;
}
