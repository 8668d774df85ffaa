/*
 * Pairs a meeting id with a SysCtlMessage content, the control message whose msgtype codes are
 * listed in SysCtlMessage.MsgType.
 */
package com.weldanex.link.bean.control;

public class SysBean {

    private String meeting_id;
    private SysCtlMessage content;


    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public SysCtlMessage getContent() {
        return content;
    }

    public void setContent(SysCtlMessage content) {
        this.content = content;
    }
}
