/*
 * Holds one private integer id and no accessors.
 */
package com.weldanex.link.bean.control;

public class NewUserNotify {

    private int id;

}
