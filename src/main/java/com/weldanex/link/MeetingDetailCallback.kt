/*
 * Handles the meeting-detail response for MeetingWindowActivity by copying user, room, signature
 * and group values from the entity onto the activity, then entering the room and logging into IM.
 * The local user is put into the shared meetingMemberMap with camera and mic flagged on. A
 * non-empty share_name marks its third segment as the sharer, whose map entry gets streamType 1
 * and who becomes sharedUser. After setupViewPager, a posted task swaps the meeting panel for the
 * shared video window. An expired token drops the stored login and returns to LoginActivity, and
 * every request carries a Bearer header.
 */
package com.weldanex.link

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weldanex.link.bean.MeetingDetailEntity
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.utils.KVUtils
import com.tencent.rtmp.ui.TXCloudVideoView
import okhttp3.Request
import okhttp3.Response

class MeetingDetailCallback(private val activity: MeetingWindowActivity) : BaseCallback<MeetingDetailEntity>() {

    override fun onSuccess(response: Response, t: Any) {
        super.onSuccess(response, t)
        // The cast throws ClassCastException if the payload is any other type.
        val detail = t as MeetingDetailEntity
        activity.userId = detail.user_info.user_id
        activity.mRoomId = detail.meeting.id
        activity.userSign = detail.userSig
        activity.privateMapKey = detail.privateMapKey
        // A null stream_name leaves the previous mStreamId in place.
        if (detail.user_info.stream_name != null) {
            activity.mStreamId = detail.user_info.stream_name
        }
        activity.mGroupId = detail.meeting.group_id
        activity.meetingUser = detail.meeting.meeting_users
        activity.myUserInfo = detail.user_info

        activity.findViewById<TextView>(R.id.trtc_tv_room_number).text = detail.meeting.name

        // Room entry and IM login start only after all identity fields above have been copied onto
        // the activity.
        activity.enterRoom()
        activity.loginOnIm()

        // The local id is stored as a string, the same key form meetingMemberMap uses below.
        activity.mRemoteUidList.add(activity.userId.toString())
        activity.myUserInfo.isCameraOn = true
        activity.myUserInfo.isMicOn = true
        BaseApplication.meetingMemberMap.put(activity.userId.toString(), activity.myUserInfo)
        val share_name = detail.meeting.share_name
        // A null share_name throws NullPointerException here; an empty one skips the sharing
        // branch.
        if (share_name?.length!! > 0) {
            // 第三段为正在分享屏幕的用户 id
            val share_names = share_name.split("_")
            if (share_names[2] == activity.myUserInfo.user_id.toString()) {
                // 这是我自己开启屏幕分享，需要通知服务器我开始分享屏幕，执行此代码的人就应该通知服务器
                activity.requestServerForShare("2")
            }
            // A sharer absent from the map is fetched with getUserById and cached; if that yields
            // null, userInfo stays null and no streamType is set.
            if (BaseApplication.meetingMemberMap[share_names[2]] == null) BaseApplication.meetingMemberMap[share_names[2]] = activity.getUserById(share_names[2])
            val userInfo = BaseApplication.meetingMemberMap[share_names[2]]
            if (userInfo != null) {
                userInfo.streamType = 1
            }
            activity.sharedUser = share_names[2]
        }
        activity.setupViewPager()
        activity.apply {
            // post defers the panel switch until the view has been laid out, after setupViewPager;
            // nothing changes while sharedUser is "0".
            findViewById<ConstraintLayout>(R.id.trtc_tc_cloud_shared_panel).post {
                if (sharedUser != "0") {
                    // Stopping first rebinds the sharer's stream to the shared window instead of
                    // any view it was rendering into.
                    mTRTCCloud.stopRemoteView(sharedUser)
                    mTRTCCloud.startRemoteView(sharedUser, findViewById<TXCloudVideoView>(R.id.trtc_tc_cloud_shared_window))
                    findViewById<ConstraintLayout>(R.id.trtc_tc_cloud_shared_panel).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.meeting_window_panel).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.trtc_tc_cloud_shared_panel).isClickable = true
                }
            }
        }
    }

    override fun onError(response: Response, code: Int) {
        super.onError(response, code)
    }

    override fun onTokenExpire(response: Response, code: Int) {
        super.onTokenExpire(response, code)
        KVUtils.get().remove(Constraint.loginBeanKey)
        val intent = Intent(activity, LoginActivity::class.java)
        // Clearing the task means Back from LoginActivity cannot return to the meeting.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }

    override fun onRequestBefore(builder: Request.Builder) {
        super.onRequestBefore(builder)
        // The header value is "Bearer " followed by the token held in the activity's loginBean.
        builder.addHeader("Authorization", "Bearer " + activity.loginBean.data.token)
    }
}
