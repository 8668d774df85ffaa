/*
 * Extension that returns a bound reference to the activity's mViewPager property.
 */
package com.weldanex.link

fun MeetingWindowActivity.viewPagerRef() = ::mViewPager
