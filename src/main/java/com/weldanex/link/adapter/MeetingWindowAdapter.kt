/*
 * Shows one video tile per string item. The item at position 0 becomes the local camera preview
 * with local audio. Every other item is passed to TRTCCloud as a remote user id, whose stream is
 * drawn into that tile's view.
 */
package com.weldanex.link.adapter

import android.view.ViewGroup
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldanex.link.R
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud

class MeetingWindowAdapter(layout: Int, data: MutableList<String>, trtcCloud: TRTCCloud) : BaseQuickAdapter<String, BaseViewHolder>(layout, data) {

    private val mTRTCCloud: TRTCCloud = trtcCloud
    private var w: Int = 0
    private var h: Int = 0
    private var hasLocalStart: Boolean = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Records the parent's width and height each time a holder is created.
        w = parent.width
        h = parent.height
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val videoItemView = holder.getView<TXCloudVideoView>(R.id.trtc_tc_cloud_view1)

        val videoLayoutParams = videoItemView.parent as LinearLayout
        // hasLocalStart makes local audio and preview start only on the first bind of position 0,
        // since a row can be bound again after scrolling or a refresh.
        if (getItemPosition(item) == 0 && !hasLocalStart){
            mTRTCCloud.startLocalAudio()
            mTRTCCloud.startLocalPreview(true,videoItemView)
            hasLocalStart = true
        } else if (getItemPosition(item) != 0) {
            // Runs on every bind of a later position, passing the item string to startRemoteView
            // as the user id.
            mTRTCCloud.startRemoteView(item,videoItemView)
        }
    }
}
