/*
 * Holds a single pagination entity, read and replaced through its getter and setter.
 */
package com.weldanex.link.bean;

public class MeetingMeta {
    private PaginationEntity pagination;

    public PaginationEntity getPagination() {
        return pagination;
    }

    public void setPagination(PaginationEntity pagination) {
        this.pagination = pagination;
    }
}
