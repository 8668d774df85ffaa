/*
 * Binds each MeetingEntity to a list row: its name, a fixed type label, a participants line built
 * from meeting_users, the start time, and a status icon and label. Rows are recycled, so the
 * action panel and divider are shown again on every bind and hidden only for ended meetings.
 */
package com.weldanex.link.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldanex.link.MemberManagerActivity
import com.weldanex.link.R
import com.weldanex.link.bean.MeetingEntity

class MeetingListAdapter(layout: Int, data: MutableList<MeetingEntity>) : BaseQuickAdapter<MeetingEntity, BaseViewHolder>(layout, data) {

    override fun convert(holder: BaseViewHolder, item: MeetingEntity) {
        val tvName = holder.getView<TextView>(R.id.meeting_name)
        val tvType = holder.getView<TextView>(R.id.meeting_type)
        val tvCustomers = holder.getView<TextView>(R.id.meeting_customer)
        val tvStartTime = holder.getView<TextView>(R.id.meeting_begin_time)
        val tvStatus = holder.getView<TextView>(R.id.meeting_status)
        val ivStatusIcon = holder.getView<ImageView>(R.id.meeting_state_icon)
        val rlBtnPanel = holder.getView<LinearLayout>(R.id.meeting_action_panel)
        val divider = holder.getView<View>(R.id.divider)
        tvName.text = item.name
        tvType.text = "视频直播会议"
        var host = ""
        var guests = ""
        // A Host user sets the prefix "Name(主持人)：", and every other user is appended with a
        // leading "、". If several users have the Host role, the last one seen is kept.
        for (user in item.meeting_users) {
            if (user.role == MemberManagerActivity.RoleType.Host) {
                host = user.name + "(主持人)："
            } else {
                guests += "、" + user.name
            }
        }
        // replaceFirst drops the separator before the first guest. For example, host A with guests
        // B and C gives "A(主持人)：B、C", and with no host the line is just "B、C".
        tvCustomers.text = host + guests.replaceFirst("、", "")
        tvStartTime.text = item.start_at
        // Reset on every bind, because a recycled row may still be hidden from showing an ended
        // meeting.
        rlBtnPanel.setVisibility(View.VISIBLE)
        divider.setVisibility(View.VISIBLE)
        //直播状态, 可能值: 1-未开始, 2-直播中, 3-已结束
        if (item.status == 1) {
            ivStatusIcon.setImageDrawable(context.getDrawable(R.drawable.status_off_drawable))
            tvStatus.text = "未开始"
        } else if (item.status == 2) {
            ivStatusIcon.setImageDrawable(context.getDrawable(R.drawable.status_on_drawable))
            tvStatus.text = "直播中"
        } else if (item.status == 3) {
            // Status 3 (ended) hides the action panel and the divider line above it.
            divider.setVisibility(View.GONE)
            rlBtnPanel.setVisibility(View.GONE)
        }
    }
}
