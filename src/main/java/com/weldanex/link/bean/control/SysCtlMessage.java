/*
 * Control message with public fields: a numeric msgtype, sender and receiver strings, and an
 * action string.
 */
package com.weldanex.link.bean.control;

public class SysCtlMessage {

    public int msgtype;

    public String sender;

    public String reciver;


    /**
     * Annotation used as a holder for the msgtype codes; its fields are implicitly public static
     * final, read as MsgType.changeAllMic and so on, and changeRole takes 0 rather than following
     * 8.
     */
    public @interface MsgType {

        /**
         * 全体静音
         */
        int changeAllMic = 1;
        /**
         * 单个静音
         */
        int changeOneMic = 2;

        /**
         * 全体静止视频传输
         */
        int changeAllVideo = 3;

        /**
         * 单个静止视频传输
         */
        int changeOneVideo = 4;

        /**
         * 用户修改昵称
         */
        int changeNick = 5;

        /**
         * 屏幕分享开始
         */
        int shareScreen = 6;

        /**
         * 屏幕分享结束
         */
        int stopShare = 7;

        /**
         * 用户主动退出会议
         */
        int exitMeeting = 8;

        /**
         * 用户从普通用户变化为主持人等
         */
        int changeRole = 0;


    }

    public String action;

}
