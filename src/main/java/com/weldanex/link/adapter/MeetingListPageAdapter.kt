/*
 * Supplies two fixed pages to a FragmentPagerAdapter: upcoming meetings at position 0 and ended
 * meetings at position 1. Both fragments are created once in init and returned again on every
 * request.
 */
package com.weldanex.link.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.weldanex.link.meeting.MeetingFinishedFragment
import com.weldanex.link.meeting.MeetingReadyFragment

class MeetingListPageAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

    var fragments: List<Fragment> = mutableListOf<Fragment>()

    init {
        (fragments as MutableList<Fragment>).add(MeetingReadyFragment())
        (fragments as MutableList<Fragment>).add(MeetingFinishedFragment())
    }

    override fun getItem(position: Int): Fragment {
        val fragment = fragments[position]
        // Sets the host activity's title to match the page being returned. The ?. call skips this
        // while the fragment is not yet attached and has no activity.
        if (fragment is MeetingReadyFragment) {
            (fragment.activity)?.setTitle("待开始会议")
        } else {
            (fragment.activity)?.setTitle("已结束会议")
        }
        return fragment
    }

    override fun getCount() = fragments.size
}
