package com.weldanex.link.bean;

/**
 * Status code and message that every server reply carries; 200 means success.
 */
public class CodeResponse {
    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
