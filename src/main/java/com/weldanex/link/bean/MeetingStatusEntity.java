/*
 * Holds a status code and a message as two private fields.
 */
package com.weldanex.link.bean;

public class MeetingStatusEntity {

    private int status_code;
    private String message;
}
