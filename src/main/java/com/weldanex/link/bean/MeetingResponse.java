/*
 * Extends CodeResponse, so one Gson parse yields the status code and message together with the
 * page's meetings in data and the pagination block in meta.
 */
package com.weldanex.link.bean;

import java.util.List;

/**
 * One page of meetings with its pagination.
 */
public class MeetingResponse extends CodeResponse {
    private List<MeetingEntity> data;
    private MeetingMeta meta;

    public List<MeetingEntity> getData() {
        return data;
    }

    public void setData(List<MeetingEntity> data) {
        this.data = data;
    }

    public MeetingMeta getMeta() {
        return meta;
    }

    public void setMeta(MeetingMeta meta) {
        this.meta = meta;
    }
}
