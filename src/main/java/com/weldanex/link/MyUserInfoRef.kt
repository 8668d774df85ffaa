/*
 * Extension that returns a bound reference to the activity's myUserInfo property.
 */
package com.weldanex.link

fun MeetingWindowActivity.myUserInfoRef() = ::myUserInfo
