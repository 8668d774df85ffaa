/*
 * Response model whose data field holds one MeetingShowEntity alongside the inherited response
 * fields.
 */
package com.weldanex.link.bean;

public class MeetingShowDetail extends CodeResponse {


    private MeetingShowEntity data;


    public MeetingShowEntity getData() {
        return data;
    }

    public void setData(MeetingShowEntity data) {
        this.data = data;
    }

}
