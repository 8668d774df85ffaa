/*
 * Shows two tabs, "待开始" (to start) and "已结束" (ended), above a ViewPager filled by
 * MeetingListPageAdapter. Swipes select tabs and tab taps change pages. After the view exists,
 * initTab builds the custom tab views and records the first tab as focusTab. initFragmentPager
 * then links the pager and the tab strip in both directions. Highlighting is done by hand:
 * selecting shows the tab's indicator and colours its title, and unselecting hides the indicator
 * and greys the title. onResume reapplies the highlight to the last focused tab.
 */
package com.weldanex.link

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.weldanex.link.adapter.MeetingListPageAdapter

class MeetingListFragment : Fragment() {
    /**
     * Set in initTab during onViewCreated, which always runs before onResume reads it.
     */
    private lateinit var focusTab: TabLayout.Tab

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.meeting_tab_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTab()
        initFragmentPager()
    }

    override fun onResume() {
        super.onResume()
        focusTab(focusTab)
    }

    private fun initTab(){
        val noStartTab = requireView().findViewById<TabLayout>(R.id.meeting_title_tab).newTab()
        val noStart = LayoutInflater.from(context).inflate(R.layout.meeting_tab_item,null)
        val noStartTitle = noStart.findViewById<TextView>(R.id.community_title)
        noStartTitle.text = "待开始"
        noStartTab.customView = noStart
        focusTab = noStartTab
        val endedTab = requireView().findViewById<TabLayout>(R.id.meeting_title_tab).newTab()
        val ended = LayoutInflater.from(context).inflate(R.layout.meeting_tab_item,null)
        endedTab.customView = ended
        val endedTitle = ended.findViewById<TextView>(R.id.community_title)
        endedTitle.text = "已结束"
        // The first tab added to an empty TabLayout is selected automatically. No listener exists
        // yet at this point, so its highlight comes from focusTab in onResume.
        requireView().findViewById<TabLayout>(R.id.meeting_title_tab).addTab(noStartTab)
        requireView().findViewById<TabLayout>(R.id.meeting_title_tab).addTab(endedTab)
    }

    private fun focusTab(tab: TabLayout.Tab) {
        val tabView = tab.view
        val indicator = tabView.findViewById<View>(R.id.tab_item_indicator)
        indicator.visibility = View.VISIBLE
        val tabItemTitle = tabView.findViewById<TextView>(R.id.community_title)
        tabItemTitle.setTextColor(resources.getColor(R.color.color_3D82F0))
    }
    private fun initFragmentPager() {
        // childFragmentManager is used because the page fragments are nested inside this fragment.
        val fragmentPagerAdapter = MeetingListPageAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.meeting_pager).adapter = fragmentPagerAdapter
        // Swiping selects the matching tab. That fires onTabSelected, which sets the pager to the
        // position it already shows.
        requireView().findViewById<ViewPager>(R.id.meeting_pager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.meeting_title_tab))
        )
        requireView().findViewById<TabLayout>(R.id.meeting_title_tab).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    requireView()
                        .findViewById<ViewPager>(R.id.meeting_pager)
                        .setCurrentItem(tab.position,true)
                    // Remembered so that onResume can restore this tab's highlight.
                    focusTab = tab
                    focusTab(tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // Reverses focusTab: hides the indicator and resets the title colour.
                    val tabView: View = tab.view!!
                    val indicator = tabView.findViewById<View>(R.id.tab_item_indicator)
                    indicator.visibility = View.GONE
                    val tabItemTitle = tabView.findViewById<TextView>(R.id.community_title)
                    tabItemTitle.setTextColor(resources.getColor(R.color.color_111111))
                }

                // Tapping the tab that is already selected does nothing.
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            }
        )


    }


}
