/*
 * Public pair of a user id and a new nickname.
 */
package com.weldanex.link.bean.control;

/**
 * 修改用户信息
 *
 */
public class UserProfileBean {

    public String userId;

    public String newNickName;


}
