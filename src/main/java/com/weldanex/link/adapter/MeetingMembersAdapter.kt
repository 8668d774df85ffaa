/*
 * Binds each meeting participant to a row. The row shows the first character of the name in a
 * rounded coloured badge, the name with a host or admin suffix, the workplace, and checked states
 * for the camera and mic icons. The badge colour comes from the item's position in the list, so
 * consecutive rows cycle through four colours.
 */
package com.weldanex.link.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldanex.link.MemberManagerActivity
import com.weldanex.link.R
import com.weldanex.link.bean.MeetingUserEntity
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil

class MeetingMembersAdapter(layout: Int, data: MutableList<MeetingUserEntity>, act: MemberManagerActivity) : BaseQuickAdapter<MeetingUserEntity, BaseViewHolder>(layout, data) {
    private var mAct = act
    var colors = arrayOf(R.color.color_4A90E2, R.color.color_7ED321,
            R.color.color_F5A623, R.color.color_F64C61)

    override fun convert(holder: BaseViewHolder, item: MeetingUserEntity) {
        val firstName = holder.getView<TextView>(R.id.member_first_name)
        val name = holder.getView<TextView>(R.id.member_name)
        val desc = holder.getView<TextView>(R.id.member_desc)
        val mic = holder.getView<CheckedTextView>(R.id.member_mic_icon)
        val video = holder.getView<CheckedTextView>(R.id.member_video_icon)
        // The name must be non-empty, because substring(0, 1) throws on an empty string.
        firstName.text = item.name.substring(0, 1)
        desc.text = item.work_place
        if (item.role == MemberManagerActivity.RoleType.Host) {
            name.text = item.name + "(主持人)"
        } else if (item.role == MemberManagerActivity.RoleType.Admin) {
            name.text = item.name + "(管理员)"
        } else {
            name.text = item.name
        }
        video.setChecked(item.isCameraOn)
        mic.setChecked(item.isMicOn)
        // The 80dp corner radius is converted to pixels for the current screen before it is
        // applied.
        setItemBg(firstName, getItemPosition(item), ScreenUtil.getPxByDp(80f))
    }

    /**
     * Builds a new GradientDrawable on each call, so no two views share one background object.
     */
    fun setItemBg(v: View, position: Int, radius: Int) {
        val shape = GradientDrawable()
        // 设置矩形
        shape.shape = GradientDrawable.RECTANGLE
        // position % 4 cycles through the four colours; for example, position 5 uses colors[1].
        // Colours are resolved through the activity's resources.
        shape.setColor(mAct.getResources().getColor(colors[position % 4]))
        // 圆角弧度
        shape.cornerRadius = radius.toFloat()
        v.background = shape
    }
}
