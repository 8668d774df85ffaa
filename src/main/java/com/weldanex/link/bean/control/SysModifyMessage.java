/*
 * Same public fields as SysCtlMessage plus an is_public flag.
 */
package com.weldanex.link.bean.control;

public class SysModifyMessage {

    public int msgtype;
    public String sender;
    public String reciver;
    public String action;
    public boolean is_public;
}
