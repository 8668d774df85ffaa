/*
 * Feeds a banner-style pager with meeting pages, each showing up to four video windows for the
 * users in one MeetingBean, and wires those windows to a TRTCCloud instance. Each page is inflated
 * from a portrait or landscape layout, and its holder fills the windows slot by slot. The local
 * user's own window starts local audio and preview once, and other users' windows start remote
 * views. A tapped window's size toggle is remembered in adapter-level fields, so resetBigWindow
 * can later undo it on whichever page it happened. setLocalMicState then updates the local mic and
 * signal icons that the bind step captured.
 */
package com.weldanex.link.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldanex.link.BaseApplication;
import com.weldanex.link.MeetingBean;
import com.weldanex.link.MeetingWindowActivity;
import com.weldanex.link.MemberManagerActivity;
import com.weldanex.link.R;
import com.weldanex.link.bean.MeetingUserEntity;
import com.weldanex.link.utils.ResourceUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

public class MeetingPagerAdapter extends BaseBannerAdapter<MeetingBean, MeetingPagerAdapter.NetViewHolder> {
    private String TAG = MeetingPagerAdapter.class.getSimpleName();
    /**
     * Set to the first slot's video view at the moment the local preview is started, so it stays
     * null until the local user's own window has been bound once.
     */
    public TXCloudVideoView mLocalWindowView;
    /**
     * Shared by every holder; it receives the start calls for local audio, local preview and
     * remote views, so views are attached to the engine as pages bind.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Used for resources and configuration, and cast to MeetingWindowActivity when the local
     * preview starts, so it must be that activity.
     */
    private Context mContext;
    /**
     * Compared with each user's id turned into a string, to spot the local user's own entry, and
     * used as the key when reading the local signal level.
     */
    private String myUserId;
    /**
     * Guards the one-time start of local audio and preview across all holders; it is public, so
     * setting it back to true lets the next bind of the own window start the preview again.
     */
    public boolean isFirst = true;
    /**
     * Label and panel of the window most recently toggled by setScaleClick; they are always set
     * together, and resetBigWindow does nothing until the label is set.
     */
    private ImageView lastCtlLabel;
    private ConstraintLayout lastMeetingWindowPanel;
    /**
     * Mic and signal icons from the first slot of the page holding the local user, captured during
     * bind so setLocalMicState can update them without a holder.
     */
    private ImageView mMicState1;
    private ImageView mSignalState1;
    public HashMap<Integer,NetViewHolder> windowHolderHashMap = new HashMap<>();

    /**
     * Only stores its arguments; no view work or engine call happens until pages are bound.
     */
    public MeetingPagerAdapter(TRTCCloud mTRTCCloud, Context mContext, String userId) {
        this.mTRTCCloud = mTRTCCloud;
        this.mContext = mContext;
        myUserId = userId;
    }


    @Override
    protected void onBind(NetViewHolder holder, MeetingBean data, int position, int pageSize) {
        // The pager library calls this for each page; all of the drawing is delegated to the
        // holder so each page's views are filled from that page's own data.
        Log.e(TAG, "holder--" + holder);
        holder.bindData(data, position, pageSize);

    }

    @Override
    public NetViewHolder createViewHolder(View itemView, int viewType) {
        Log.e(TAG, "holder--" + "111");
        // Each holder looks up all of its window views once here, so bindData can reuse them on
        // every bind.
        return new NetViewHolder(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        // The layout is chosen by the orientation at the time of inflation, so a holder built in
        // portrait keeps the portrait layout until the pager inflates new items.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return R.layout.meeting_item_p;
        else
            return R.layout.meeting_item_h;
    }


    /**
     * Callback shape carrying a page position, a view id and a user id for a window label click.
     */
    public interface WindowLabelClickListener {
        void onLabelClick(int pos, int id, int userId);
    }

    /**
     * Holds the four window slots of one page; the numbered fields map to slot 1 through 4, and
     * slot i shows the user at index i-1 of the page's remote user list.
     */
    public class NetViewHolder extends BaseViewHolder<MeetingBean> {
        private TXCloudVideoView meetingWindow1;
        private TXCloudVideoView meetingWindow2;
        private TXCloudVideoView meetingWindow3;
        private TXCloudVideoView meetingWindow4;
        private ConstraintLayout meetingWindowPanel1;
        private ConstraintLayout meetingWindowPanel2;
        private ConstraintLayout meetingWindowPanel3;
        private ConstraintLayout meetingWindowPanel4;
        private TextView txtUserName3;
        private TextView txtUserName2;
        private TextView txtUserName1;
        private TextView txtUserName4;
        private TextView txtUserWorkPlace1;
        private TextView txtUserWorkPlace2;
        private TextView txtUserWorkPlace3;
        private TextView txtUserWorkPlace4;
        private ImageView micState1;
        private ImageView micState2;
        private ImageView micState3;
        private ImageView micState4;
        private ImageView ctlLabel1;
        private ImageView ctlLabel2;
        private ImageView ctlLabel3;
        private ImageView ctlLabel4;
        private ImageView signalState2;
        private ImageView signalState1;
        private ImageView signalState4;
        private ImageView signalState3;
        private TextView cameraCloseTip1;
        private TextView cameraCloseTip2;
        private TextView cameraCloseTip3;
        private TextView cameraCloseTip4;


        /**
         * Draws one line of text onto a blank ARGB bitmap sized like a video frame: 640x360 in
         * landscape, or 360x640 for any other orientation, since the check is only against
         * landscape. The text baseline starts at 4% of the width and 7% of the height; in
         * landscape that is x=25.6, y=25.2, and in portrait x=14.4, y=44.8.
         */
        public Bitmap generateBitmap(String content, float textSize, int color) {
            TextPaint paint = new TextPaint();
            paint.setTextSize(textSize);
            paint.setColor(color);
            int width = 640;
            int height = 360;
            // Any orientation other than landscape, including undefined, takes the tall size.
            if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {//竖屏
                width = 360;
                height = 640;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(content, (float) (width * 0.04), (float) (height * 0.07), paint);

            return bitmap;
        }


        /**
         * Every lookup must find its view in the inflated layout; both the portrait and landscape
         * item layouts need all of these ids.
         */
        public NetViewHolder(View itemView) {
            super(itemView);
            meetingWindow1 = itemView.findViewById(R.id.trtc_tc_cloud_view1);
            meetingWindow2 = itemView.findViewById(R.id.trtc_tc_cloud_view2);
            meetingWindow3 = itemView.findViewById(R.id.trtc_tc_cloud_view3);
            meetingWindow4 = itemView.findViewById(R.id.trtc_tc_cloud_view4);
            meetingWindowPanel1 = itemView.findViewById(R.id.trtc_tc_cloud_panel1);
            meetingWindowPanel2 = itemView.findViewById(R.id.trtc_tc_cloud_panel2);
            meetingWindowPanel3 = itemView.findViewById(R.id.trtc_tc_cloud_panel3);
            meetingWindowPanel4 = itemView.findViewById(R.id.trtc_tc_cloud_panel4);
            txtUserName1 = itemView.findViewById(R.id.trtc_user_name1);
            txtUserName2 = itemView.findViewById(R.id.trtc_user_name2);
            txtUserName3 = itemView.findViewById(R.id.trtc_user_name3);
            txtUserName4 = itemView.findViewById(R.id.trtc_user_name4);
            txtUserWorkPlace1 = itemView.findViewById(R.id.trtc_user_work_place1);
            txtUserWorkPlace2 = itemView.findViewById(R.id.trtc_user_work_place2);
            txtUserWorkPlace3 = itemView.findViewById(R.id.trtc_user_work_place3);
            txtUserWorkPlace4 = itemView.findViewById(R.id.trtc_user_work_place4);
            micState1 = itemView.findViewById(R.id.trtc_window_state1);
            micState2 = itemView.findViewById(R.id.trtc_window_state2);
            micState3 = itemView.findViewById(R.id.trtc_window_state3);
            micState4 = itemView.findViewById(R.id.trtc_window_state4);
            ctlLabel1 = itemView.findViewById(R.id.trtc_window_label1);
            ctlLabel2 = itemView.findViewById(R.id.trtc_window_label2);
            ctlLabel3 = itemView.findViewById(R.id.trtc_window_label3);
            ctlLabel4 = itemView.findViewById(R.id.trtc_window_label4);
            signalState1 = itemView.findViewById(R.id.trtc_window_signal1);
            signalState2 = itemView.findViewById(R.id.trtc_window_signal2);
            signalState3 = itemView.findViewById(R.id.trtc_window_signal3);
            signalState4 = itemView.findViewById(R.id.trtc_window_signal4);
            cameraCloseTip1 = itemView.findViewById(R.id.trtc_close_tip1);
            cameraCloseTip2 = itemView.findViewById(R.id.trtc_close_tip2);
            cameraCloseTip3 = itemView.findViewById(R.id.trtc_close_tip3);
            cameraCloseTip4 = itemView.findViewById(R.id.trtc_close_tip4);
        }


        /**
         * Rebuilds the constraints of all four video views for the given orientation, which is
         * compared with ActivityInfo screen-orientation constants, not Configuration ones.
         * Landscape lays the windows out as a 2x2 grid, and any other value stacks them top to
         * bottom, each view spanning the full width.
         */
        public void updateOrientation(int orientation) {
            // MATCH_PARENT in both directions is the starting size; the constraints set by the
            // window setters then decide where each view sits.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            // Portrait centres vertically and anything else centres horizontally; only one bias is
            // set, and the other keeps its default.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                params.verticalBias = 0.5f;
            } else {
                params.horizontalBias = 0.5F;
            }
            // Each window gets its own copy, so one window's constraints do not reach the others.
            setWindow1Param(new ConstraintLayout.LayoutParams(params), orientation);
            setWindow2Param(new ConstraintLayout.LayoutParams(params), orientation);
            setWindow3Param(new ConstraintLayout.LayoutParams(params), orientation);
            setWindow4Param(new ConstraintLayout.LayoutParams(params), orientation);
        }

        /**
         * In landscape, window 1 is top-left: it sits at the panel's start and top, ends where
         * window 2 starts and stops above window 3; in portrait it is the top of the stack, above
         * window 2.
         */
        private void setWindow1Param(ConstraintLayout.LayoutParams params, int orientation) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                params.startToStart = R.id.rtrc_meeting_panel;
                params.topToTop = R.id.rtrc_meeting_panel;
                params.endToStart = R.id.trtc_tc_cloud_view2;
                params.bottomToTop = R.id.trtc_tc_cloud_view3;
            } else {
                params.startToStart = R.id.rtrc_meeting_panel;
                params.endToEnd = R.id.rtrc_meeting_panel;
                params.topToTop = R.id.rtrc_meeting_panel;
                params.bottomToTop = R.id.trtc_tc_cloud_view2;
            }
            meetingWindow1.setLayoutParams(params);
        }

        /**
         * In landscape, window 2 is top-right, right of window 1 and above window 3; in portrait
         * it sits between windows 1 and 3.
         */
        private void setWindow2Param(ConstraintLayout.LayoutParams params, int orientation) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                params.topToTop = R.id.rtrc_meeting_panel;
                params.endToEnd = R.id.rtrc_meeting_panel;
                params.startToEnd = R.id.trtc_tc_cloud_view1;
                params.bottomToTop = R.id.trtc_tc_cloud_view3;
            } else {
                params.startToStart = R.id.rtrc_meeting_panel;
                params.endToEnd = R.id.rtrc_meeting_panel;
                params.topToBottom = R.id.trtc_tc_cloud_view1;
                params.bottomToTop = R.id.trtc_tc_cloud_view3;
            }
            meetingWindow2.setLayoutParams(params);
        }

        /**
         * In landscape, window 3 is bottom-left, below window 1 and left of window 4; in portrait
         * it sits between windows 2 and 4.
         */
        private void setWindow3Param(ConstraintLayout.LayoutParams params, int orientation) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                params.startToStart = R.id.rtrc_meeting_panel;
                params.bottomToBottom = R.id.rtrc_meeting_panel;
                params.endToStart = R.id.trtc_tc_cloud_view4;
                params.topToBottom = R.id.trtc_tc_cloud_view1;
            } else {
                params.startToStart = R.id.rtrc_meeting_panel;
                params.endToEnd = R.id.rtrc_meeting_panel;
                params.topToBottom = R.id.trtc_tc_cloud_view2;
                params.bottomToTop = R.id.trtc_tc_cloud_view4;
            }
            meetingWindow3.setLayoutParams(params);
        }

        /**
         * In landscape, window 4 is bottom-right, right of window 3 and below window 2; in
         * portrait it is the bottom of the stack, below window 3.
         */
        private void setWindow4Param(ConstraintLayout.LayoutParams params, int orientation) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                params.endToEnd = R.id.rtrc_meeting_panel;
                params.bottomToBottom = R.id.rtrc_meeting_panel;
                params.startToEnd = R.id.trtc_tc_cloud_view3;
                params.topToBottom = R.id.trtc_tc_cloud_view2;
            } else {
                params.endToEnd = R.id.rtrc_meeting_panel;
                params.bottomToBottom = R.id.rtrc_meeting_panel;
                params.startToStart = R.id.rtrc_meeting_panel;
                params.topToBottom = R.id.trtc_tc_cloud_view3;
            }
            meetingWindow4.setLayoutParams(params);
        }

        /**
         * Host and admin roles get a role suffix after the name, and any other role shows the bare
         * name; for example, a host named Li is shown as Li followed by the host suffix.
         */
        private void setUserName(MeetingUserEntity userEntity, TextView userNameTxt) {
            if (userEntity.getRole() == MemberManagerActivity.RoleType.Companion.getHost()) {
                userNameTxt.setText(userEntity.getName() + "(主持人)");
            } else if (userEntity.getRole() == MemberManagerActivity.RoleType.Companion.getAdmin()) {
                userNameTxt.setText(userEntity.getName() + "(管理员)");
            } else {
                userNameTxt.setText(userEntity.getName());
            }
        }

        @Override
        public void bindData(MeetingBean data, int position, int pageSize) {
            List<MeetingUserEntity> users = data.remoteUsers;
            // Panel visibility is set again on every pass, so the last index reached wins: with
            // three users the pass for i=2 leaves panels 2 and 3 shown and panel 4 hidden. Panel
            // 1's visibility is never changed here.
            for (int i = 0; i < users.size(); i++) {
                MeetingUserEntity userEntity = users.get(i);
                if (i == 0) {
                    meetingWindowPanel2.setVisibility(View.GONE);
                    meetingWindowPanel3.setVisibility(View.GONE);
                    meetingWindowPanel4.setVisibility(View.GONE);
                    // A muted mic shows the disabled-mic icon and hides the signal icon; otherwise
                    // the signal icon is looked up by name, so a signal of 3 loads the drawable
                    // named signal3.
                    if (!userEntity.isMicOn()) {
                        micState1.setVisibility(View.VISIBLE);
                        signalState1.setVisibility(View.GONE);
                        micState1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mic_disable));
                    } else {
                        signalState1.setVisibility(View.VISIBLE);
                        signalState1.setImageDrawable(ResourceUtil.getDrawable(mContext, "signal" + userEntity.getSignal()));
                        micState1.setVisibility(View.GONE);
                    }
                    setUserName(userEntity, txtUserName1);
                    txtUserWorkPlace1.setText(userEntity.getWork_place());
                    Log.e(TAG, "window remote id" + meetingWindow1.toString());
                    // The own-video branch needs both page 0 and a match on the user id, so the
                    // local user in any other slot or page is treated like a remote user.
                    if (position == 0 && String.valueOf(userEntity.getUser_id()).equals(myUserId)){//自己的视频
                        // These two icons are kept so setLocalMicState can switch them when the
                        // local mic is toggled later.
                        mMicState1 = micState1;
                        mSignalState1 = signalState1;
                        if (userEntity.isCameraOn()) {
                            cameraCloseTip1.setVisibility(View.GONE);
                        } else {
                            cameraCloseTip1.setVisibility(View.VISIBLE);
                        }
                        // The flag makes sure audio and preview are started only on the first
                        // bind, even though pages are bound again as the pager scrolls.
                        if (isFirst) {
                            isFirst = false;
                            mTRTCCloud.startLocalAudio();
                            mTRTCCloud.setLocalViewFillMode(1);
                            // The front or back camera choice is read from the hosting activity,
                            // so the context cast here fails if the adapter was built with any
                            // other context.
                            mTRTCCloud.startLocalPreview(((MeetingWindowActivity) mContext).getMIsFrontCamera(), meetingWindow1);
                            mLocalWindowView = meetingWindow1;
                            Log.e(TAG, "window id" + meetingWindow1.toString());
                        }
                    } else {
                        // A remote view is attached only when the stream type is 0; for any other
                        // type the window is left without a stream from this call.
                        if (userEntity.getStreamType() == 0) {
                            mTRTCCloud.startRemoteView(String.valueOf(userEntity.getUser_id()), meetingWindow1);
                            Log.e(TAG, "window id" + meetingWindow1.toString());
                        }
                        if (userEntity.isCameraOn()) {
                            cameraCloseTip1.setVisibility(View.GONE);
                        } else {
                            cameraCloseTip1.setVisibility(View.VISIBLE);
                        }
                        // A new listener is set on each bind, replacing the old one, so a tap
                        // always toggles this holder's own panel and label.
                        ctlLabel1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setScaleClick(meetingWindowPanel1, ctlLabel1);
                            }
                        });
                    }
                } else if (1 == i) {
                    // Two users: panel 2 is shown and panels 3 and 4 stay hidden.
                    meetingWindowPanel2.setVisibility(View.VISIBLE);
                    meetingWindowPanel3.setVisibility(View.GONE);
                    meetingWindowPanel4.setVisibility(View.GONE);
                    Log.e(TAG, "window remote id" + meetingWindow2.toString());
                    setUserName(userEntity, txtUserName2);
                    // Same rule as slot 1: only stream type 0 gets a remote view.
                    if (userEntity.getStreamType() == 0) {
                        mTRTCCloud.startRemoteView(String.valueOf(userEntity.getUser_id()), meetingWindow2);
                    }
                    ctlLabel2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setScaleClick(meetingWindowPanel2, ctlLabel2);
                        }
                    });
                    txtUserWorkPlace2.setText(userEntity.getWork_place());
                    if (!userEntity.isMicOn()) {
                        signalState2.setVisibility(View.GONE);
                        micState2.setVisibility(View.VISIBLE);
                        micState2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mic_disable));
                    } else {
                        signalState2.setVisibility(View.VISIBLE);
                        signalState2.setImageDrawable(ResourceUtil.getDrawable(mContext, "signal" + userEntity.getSignal()));
                        micState2.setVisibility(View.GONE);
                    }
                    if (userEntity.isCameraOn()) {
                        cameraCloseTip2.setVisibility(View.GONE);
                    } else {
                        cameraCloseTip2.setVisibility(View.VISIBLE);
                    }
                } else if (2 == i) {
                    // Three users: panels 2 and 3 are shown and panel 4 stays hidden.
                    meetingWindowPanel2.setVisibility(View.VISIBLE);
                    meetingWindowPanel3.setVisibility(View.VISIBLE);
                    meetingWindowPanel4.setVisibility(View.GONE);
                    Log.e(TAG, "window remote id" + meetingWindow3.toString());
                    setUserName(userEntity, txtUserName3);
                    txtUserWorkPlace3.setText(userEntity.getWork_place());
                    // Same stream-type rule, here for window 3.
                    if (userEntity.getStreamType() == 0) {
                        mTRTCCloud.startRemoteView(String.valueOf(userEntity.getUser_id()), meetingWindow3);
                    }
                    ctlLabel3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setScaleClick(meetingWindowPanel3, ctlLabel3);
                        }
                    });
                    if (!userEntity.isMicOn()) {
                        signalState3.setVisibility(View.GONE);
                        micState3.setVisibility(View.VISIBLE);
                        micState3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mic_disable));
                    } else {
                        signalState3.setVisibility(View.VISIBLE);
                        signalState3.setImageDrawable(ResourceUtil.getDrawable(mContext, "signal" + userEntity.getSignal()));
                        micState3.setVisibility(View.GONE);
                    }
                    if (userEntity.isCameraOn()) {
                        cameraCloseTip3.setVisibility(View.GONE);
                    } else {
                        cameraCloseTip3.setVisibility(View.VISIBLE);
                    }
                } else if (3 == i) {
                    // Four users: all panels from 2 to 4 are shown.
                    meetingWindowPanel2.setVisibility(View.VISIBLE);
                    meetingWindowPanel3.setVisibility(View.VISIBLE);
                    meetingWindowPanel4.setVisibility(View.VISIBLE);
                    setUserName(userEntity, txtUserName4);
                    txtUserWorkPlace4.setText(userEntity.getWork_place());
                    // Same stream-type rule, here for window 4.
                    if (userEntity.getStreamType() == 0) {
                        mTRTCCloud.startRemoteView(String.valueOf(userEntity.getUser_id()), meetingWindow4);
                    }
                    ctlLabel4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setScaleClick(meetingWindowPanel4, ctlLabel4);
                        }
                    });
                    if (!userEntity.isMicOn()) {
                        micState4.setVisibility(View.VISIBLE);
                        signalState4.setVisibility(View.GONE);
                        micState4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mic_disable));
                    } else {
                        signalState4.setVisibility(View.VISIBLE);
                        signalState4.setImageDrawable(ResourceUtil.getDrawable(mContext, "signal" + userEntity.getSignal()));
                        micState4.setVisibility(View.GONE);
                    }
                    if (userEntity.isCameraOn()) {
                        cameraCloseTip4.setVisibility(View.GONE);
                    } else {
                        cameraCloseTip4.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Toggles one panel between its normal and enlarged size and records it as the last
         * toggled one for resetBigWindow. A LinearLayout parent flips the weight between 1 and 0;
         * any other parent is cast to ConstraintLayout params, so the panel must sit in one of
         * those two layouts.
         */
        private void setScaleClick(ConstraintLayout meeting, ImageView ctlLabelImg) {
            lastMeetingWindowPanel = meeting;
            lastCtlLabel = ctlLabelImg;
            ViewGroup.LayoutParams layoutParams = meeting.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                // Weight 1 is the normal share; dropping it to 0 gives the enlarged state, and the
                // icon changes to the shrink control.
                if (linearParams.weight == 1) {
                    linearParams.weight = 0;
                    meeting.setLayoutParams(linearParams);
                    ctlLabelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_small_ctl));
                } else {
                    linearParams.weight = 1;
                    meeting.setLayoutParams(linearParams);
                    ctlLabelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_big_stl));
                }
            } else {
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
                // Width 0 means the panel is sized by its constraints; switching both sides to
                // MATCH_PARENT fills the parent, and the opposite branch sets both back to 0.
                if (constraintParams.width == 0) {
                    constraintParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    constraintParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    meeting.setLayoutParams(constraintParams);
                    ctlLabelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_small_ctl));
                } else {
                    constraintParams.width = 0;
                    constraintParams.height = 0;
                    meeting.setLayoutParams(constraintParams);
                    ctlLabelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_big_stl));
                }
            }
        }

        /**
         * One-way version of setScaleClick: it always applies the enlarged state (weight 0 or
         * MATCH_PARENT) and the shrink icon, and records the panel as the last one.
         */
        private void setScaleBig(ConstraintLayout meeting, ImageView ctlLabelImg) {
            lastMeetingWindowPanel = meeting;
            lastCtlLabel = ctlLabelImg;

            ViewGroup.LayoutParams layoutParams = meeting.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                linearParams.weight = 0;
                meeting.setLayoutParams(linearParams);
                ctlLabelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_small_ctl));
            } else {
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
                constraintParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                constraintParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                meeting.setLayoutParams(constraintParams);
                ctlLabelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_small_ctl));
            }
        }
    }

    /**
     * Puts the last toggled panel back to its normal size (weight 1, or width and height 0), hides
     * its label and restores the enlarge icon. The stored fields are not cleared, so calling it
     * again applies the same reset again.
     */
    public void resetBigWindow() {
        if (lastCtlLabel != null) {
            // Both last fields are set at the same time in setScaleClick and setScaleBig, so a
            // non-null label means the panel is set too.
            ViewGroup.LayoutParams layoutParams = lastMeetingWindowPanel.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                linearParams.weight = 1;
                lastMeetingWindowPanel.setLayoutParams(linearParams);
            } else {
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
                constraintParams.width = 0;
                constraintParams.height = 0;
                lastMeetingWindowPanel.setLayoutParams(constraintParams);
            }
            // The label is hidden rather than only reset, so it stays hidden until something else
            // makes it visible again.
            lastCtlLabel.setVisibility(View.GONE);
            lastCtlLabel.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_big_stl));
        }
    }


    /**
     * 设置本地麦克风状态
     */
    public void setLocalMicState(boolean isOpen) {
        // The local icons were captured during bind, so this must only be called after the local
        // user's own window has been bound.
        if (!isOpen) {
            mMicState1.setVisibility(View.VISIBLE);
            mSignalState1.setVisibility(View.GONE);
            mMicState1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mic_disable));
        } else {
            mSignalState1.setVisibility(View.VISIBLE);
            // The signal level comes from the application-wide member map keyed by the local user
            // id, so that member must be in the map before the mic is turned on; a level of 2
            // gives the drawable named signal2.
            mSignalState1.setImageDrawable(ResourceUtil.getDrawable(mContext, "signal" + BaseApplication.Companion.getMeetingMemberMap().get(myUserId).getSignal()));
            mMicState1.setVisibility(View.GONE);
        }
    }
}
