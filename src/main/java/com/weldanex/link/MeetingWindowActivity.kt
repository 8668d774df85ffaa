/*
 * Runs the video meeting screen. It asks the server to enter the meeting, joins a TRTC room as a
 * publishing user, and shows members four to a page in a banner pager. Every part reads and writes
 * the shared BaseApplication.meetingMemberMap, keyed by user id text: SDK listener callbacks, host
 * control messages from EventBus, and the camera and mic toggles. buildList turns that map into
 * pages after each change, so most handlers end with mViewPager.refreshData(buildList()). Screen
 * sharing is a sequence of server status posts ("1", "3", "2") around the SDK's capture callbacks.
 * exitRoom tears the SDK down and empties the map, and onDestroy relies on that empty map.
 */
package com.weldanex.link

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.weldanex.link.adapter.MeetingPagerAdapter
import com.weldanex.link.adapter.MeetingWindowAdapter
import com.weldanex.link.bean.CodeResponse
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.bean.MeetingResponse
import com.weldanex.link.bean.MeetingShowDetail
import com.weldanex.link.bean.MeetingUserEntity
import com.weldanex.link.bean.control.EventBusMic
import com.weldanex.link.bean.control.EventBusUser
import com.weldanex.link.bean.control.EventBusVideo
import com.weldanex.link.bean.control.NewUserNotify
import com.weldanex.link.bean.control.SysCtlMessage
import com.weldanex.link.bean.control.SysModifyMessage
import com.weldanex.link.dialog.DialogClickListener
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.net.OkHttpHelper
import com.weldanex.link.utils.KVUtils
import com.weldanex.link.utils.ResourceUtil
import com.tencent.liteav.beauty.TXBeautyManager
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import com.zhpan.bannerview.BannerViewPager

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.DanmuHolder

/**
 * The fields userId, mRoomId, userSign, loginBean, danmuHolder, chatLayout, bottomDialogView,
 * bottomSheetDialog and titleBarLayout are used here but not declared in this class.
 */
class MeetingWindowActivity : BaseIMActivity() {

    private val TAG = MeetingWindowActivity::class.java.simpleName

    /**
     * Built fresh in each enterRoom call. The same object is also kept in mTRTCParams.
     */
    private lateinit var trtcParams: TRTCCloudDef.TRTCParams

    /**
     * Passed unchanged as sdkAppId when the room is entered.
     */
    private val appId = 1400367461
    private var mLogLevel = 0

    private var meetingAdapter: MeetingWindowAdapter? = null
    private var mode = 0

    /**
     * Starts empty in initView. The listener appends a user id each time that user's video is
     * reported available, so one id can appear more than once. The manage button sends element 0
     * as current_user_id.
     */
    lateinit var mRemoteUidList: ArrayList<String>
    private var mRemoteViewList: List<TXCloudVideoView>? = null
    /**
     * Flipped by switchCamera so that later startLocalPreview calls open the camera that is
     * currently in use.
     */
    var mIsFrontCamera = true
    /**
     * Holds the single confirm dialog. showConfirmDialog dismisses the old one before replacing
     * it, so at most one host invitation is on screen.
     */
    private var dialog: Dialog? = null
    private var mTRTCParams: TRTCCloudDef.TRTCParams? = null
    /**
     * Must be set before enterRoom reads it, or the lateinit access throws.
     */
    lateinit var privateMapKey: String

    /**
     * Read without a check by the control-message handler, setupViewPager and modifySelfVideoInfo.
     * These assume the enter reply has arrived. Only showExitMeetingDialog tests isInitialized.
     */
    lateinit var myUserInfo: MeetingUserEntity


    /**
     * Comes from the "meeting_id" extra in onCreate and can be replaced by onNewIntent. Every
     * server URL built here appends it as a path segment.
     */
    private lateinit var meetingId: String

    private var tabCount = 0

    private var lastTime = 0L
    /**
     * "0" means no remote user is sharing. Otherwise it holds the sharer's id. The page-change
     * callback moves the local preview only while it is "0".
     */
    var sharedUser = "0"
    /**
     * True between onScreenCaptureStarted and onScreenCaptureStopped. While it is true, buildList
     * leaves the encoder settings alone and page changes do not move the local preview.
     */
    private var sharedSelf = false

    /**
     * Gate for host control messages. It is false after onStop and while the member manager is
     * open, and onResume turns it back on. Messages that arrive while it is false are dropped, not
     * queued.
     */
    private var isHandleDialog = true
    lateinit var mStreamId: String

    /**
     * The fetch starts before EventBus registration. Its reply comes back later on the callback,
     * so registration has finished before the room is entered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        loginBean = Gson().fromJson(KVUtils.get().getString(Constraint.loginBeanKey, ""), LoginResponse::class.java)

        setContentView(R.layout.meeting_windsow_layout)
        initView()
        // Throws if the extra is missing. The screen cannot work without a meeting id.
        meetingId = intent.getStringExtra("meeting_id")!!
        getMeetingDetail()
        EventBus.getDefault().register(this)
    }

    /**
     * Stops host control messages from opening dialogs or changing media while the screen is not
     * visible.
     */
    override fun onStop() {
        super.onStop()
        isHandleDialog = false
    }

    /**
     * Leaves the room first, then removes the stored login. It starts the login screen with flags
     * that clear the whole task, so this activity is finished along with it.
     */
    override fun onUserForceOffline() {
        super.onUserForceOffline()
        exitRoom()
        KVUtils.get().remove(Constraint.loginBeanKey)
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Ignores empty ids and the id already shown. A new id fetches that meeting's details through
     * the same path as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            var reId = it.getStringExtra("meeting_id")
            if (!TextUtils.isEmpty(reId)) {
                if (reId != meetingId) {
                    meetingId = reId!!
                    getMeetingDetail()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isHandleDialog = true
        // On the first launch, onResume runs before the server reply has built the pager, so the
        // refresh must wait until mViewPager exists.
        if (this::mViewPager.isInitialized) {
            mViewPager.refreshData(buildList())
        }
    }

    //个人信息变更
    @Subscribe
    fun onUserProfileChange(change: SysModifyMessage) {
        // The profile message carries a full member record as JSON in action. Camera and mic flags
        // are copied from the old entry so that a profile edit does not reset media state. The !!
        // throws if the user is not already in the map.
        val info = Gson().fromJson(change.action, MeetingUserEntity::class.java)
        var oldInfo = BaseApplication.meetingMemberMap["${info.getUser_id()}"]!!
        info.setCameraOn(oldInfo.isCameraOn())
        info.setMicOn(oldInfo.isMicOn())
        BaseApplication.meetingMemberMap["${info.getUser_id()}"] = info
        mViewPager.refreshData(buildList())
    }

    @Subscribe
    fun updateStateByCtrMsg(info: EventBusMic) {
        // The event carries the wanted state, so an event with isMicOn true unmutes.
        muteAudio(!info.isMicOn)
    }


    @Subscribe
    fun updateStateByCtrMsg(info: EventBusVideo) {
        muteVideo(!info.isVideoOn)
    }

    // 处理主持人发来的控制消息
    @Subscribe
    fun getMediaChange(info: SysCtlMessage) {
        if (!isHandleDialog) {
            return
        }
        // The lowercase copy is used only for the "all" test. The own-id test compares the
        // original receiver text.
        val receiver = info.reciver.lowercase(Locale.getDefault())
        if ("all" == receiver || "${myUserInfo.getUser_id()}" == info.reciver) {
            if (SysCtlMessage.MsgType.changeOneMic == info.msgtype) {/*麦克风*/
                // Any action other than "on" mutes at once without asking. Only an invitation to
                // turn the mic on waits for the user's confirmation, and cancelling leaves the mic
                // as it was.
                if (info.action != "on") {
                    if ("on" == info.action) {
                        muteAudio(false)
                    } else {
                        muteAudio(true)
                    }


                } else {


                    // The dialog runs only for action "on", so confirming unmutes.
                    showConfirmDialog(
                        "主持人邀请您打开声音",
                        object : DialogClickListener {
                            override fun onConfirmClick(dialog: Dialog?) {
                                if ("on" == info.action) {
                                    muteAudio(false)
                                } else {
                                    muteAudio(true)
                                }
                                dialog?.dismiss()

                            }

                            override fun onCancelClick(dialog: Dialog?) {
                                dialog?.dismiss()
                            }


                        })
                }
            } else if (SysCtlMessage.MsgType.changeOneVideo == info.msgtype) {/*摄像头*/
                // Same rule as the mic: turning off applies at once, and turning on needs
                // confirmation.
                if (info.action != "on") {
                    if ("on" == info.action) {
                        muteVideo(false)
                    } else {
                        muteVideo(true)
                    }


                } else {


                    showConfirmDialog(
                        "主持人邀请您打开摄像头",
                        object : DialogClickListener {
                            override fun onConfirmClick(dialog: Dialog?) {
                                if ("on" == info.action) {
                                    muteVideo(false)
                                } else {
                                    muteVideo(true)
                                }
                                dialog?.dismiss()

                            }

                            override fun onCancelClick(dialog: Dialog?) {
                                dialog?.dismiss()
                            }


                        })
                }
            } else if (SysCtlMessage.MsgType.changeNick != info.msgtype) {
                if (SysCtlMessage.MsgType.exitMeeting == info.msgtype) {
                    // exitRoom empties the member map, so onDestroy does not leave the room a
                    // second time.
                    exitRoom()
                    finish()
                } else if (SysCtlMessage.MsgType.stopShare == info.msgtype) {
                    // Stops this user's own capture. When the SDK reports the stop,
                    // onScreenCaptureStopped reports status "2" and turns the camera back on.
                    mTRTCCloud.stopScreenCapture()
                } else if (SysCtlMessage.MsgType.shareScreen == info.msgtype) {


                    // A share notice that names this user as sender is skipped. Local sharing
                    // state is set by the capture callbacks instead.
                    if (info.sender == "${myUserInfo.getUser_id()}") {
                        return
                    }
                    val userEntity = BaseApplication.meetingMemberMap[info.sender]
                    // An action containing "on_main" starts showing the sharer. Any other action,
                    // or a null one, which makes the !! throw, is treated as the end.
                    if (info.action!!.contains("on_main")) {
                        sharedUser = info.sender

                        Log.e(TAG, "收到共享通知广播")
                        // Stopping first unbinds the sender's stream from its tile view, so it can
                        // be rendered in the full shared window.
                        mTRTCCloud.stopRemoteView(info.sender)
                        mTRTCCloud.setRemoteViewFillMode(info.sender, 112)
                        mTRTCCloud.startRemoteView(
                            info.sender,
                            findViewById<TXCloudVideoView>(R.id.trtc_tc_cloud_shared_window)
                        )


                        findViewById<ConstraintLayout>(R.id.trtc_tc_cloud_shared_panel).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.meeting_window_panel).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.trtc_bottom_control).visibility = View.VISIBLE

                        findViewById<ConstraintLayout>(R.id.trtc_tc_cloud_shared_panel).isClickable = true
                        // The entry is null when the sender is not in the member map, and then no
                        // stream type is recorded.
                        userEntity?.setStreamType(1)

                    } else {
                        userEntity?.setStreamType(0)
                        // Reverses the start branch: stops rendering, shows the grid again, resets
                        // sharedUser to "0", and rebuilds the pages so the sender's tile renders
                        // again.
                        mTRTCCloud.stopRemoteView(info.sender)
                        findViewById<ConstraintLayout>(R.id.trtc_tc_cloud_shared_panel).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.meeting_window_panel).visibility = View.VISIBLE

                        findViewById<ConstraintLayout>(R.id.trtc_tc_cloud_shared_panel).isClickable = false
                        Log.e(TAG, "收到结束共享通知广播")
                        sharedUser = "0"
                        mViewPager.refreshData(buildList())

                    }
                }
            }
        }

    }

    /**
     * Enters the meeting on the server. On success it fills meetingUser, privateMapKey and
     * myUserInfo, then calls enterRoom before setupViewPager, because the pager adapter is built
     * with mTRTCCloud, which enterRoom initialises.
     */
    private fun getMeetingDetail() {
        // The body carries only meeting_id. MeetingDetailCallback handles the reply.
        val params: MutableMap<String, String> = HashMap()
        params["meeting_id"] = meetingId
        OkHttpHelper.post(
            Constraint.enter_meeting,
            params,
            MeetingDetailCallback(this)
        )
    }

    /**
     * Splits the map's entries, in iteration order, into pages of up to four. With 6 members a
     * page closes at i=3 with four users and the last two form a second page, giving 2 pages. An
     * empty map gives no pages. It also sets encoder parameters, so mTRTCCloud must already exist.
     */
    private fun buildList(): List<MeetingBean> {


        var temUserArr: MutableList<MeetingUserEntity> = mutableListOf()
        var beanList: MutableList<MeetingBean> = mutableListOf()
        Log.e(TAG, "一共有数据" + BaseApplication.meetingMemberMap.size + "个")
        var i = 0
        BaseApplication.meetingMemberMap.entries.forEach { entry ->
            val meetingEntity = entry.value
            Log.d(TAG, "用户${meetingEntity.getUser_id()}摄像头--${meetingEntity.isCameraOn()}存在")
            temUserArr.add(meetingEntity)
            //如果是4个则清空
            if (i % 4 == 3) {
                val meetingBean = MeetingBean()
                meetingBean.remoteUsers = arrayListOf()
                // The page gets its own list because temUserArr is cleared right after and reused.
                meetingBean.remoteUsers.addAll(temUserArr)
                beanList.add(meetingBean)
                temUserArr.clear()
                Log.d(TAG, "满4个，添加,添加后${beanList.size}个")
            }
            i++

        }
        if (temUserArr.isNotEmpty()) {
            val meetingBean = MeetingBean()
            meetingBean.remoteUsers = arrayListOf()
            meetingBean.remoteUsers.addAll(temUserArr)
            beanList.add(meetingBean)
            Log.d(TAG, "有剩余未添加的，有temUserArr${temUserArr.size}个")
            Log.d(TAG, "添加temUserArr后，beanList有${beanList.size}个")
        }
        Log.d(TAG, "返回，beanList有 ${beanList.size}页")
        if (beanList.isNotEmpty()) {
            for (meetingBean in beanList) {
                Log.d(TAG, "最终返回，beanList有有remoteUsers${meetingBean.remoteUsers.size}个")
            }
        }

        // Exactly one page uses the single-page bitrate and fps. Zero pages or more than one page
        // use the _MUL pair. While this user shares the screen, these settings are skipped.
        if (!sharedSelf) {
            if (beanList.size == 1) {
                setVideoEnc(Constraint.RTC_VIDEO_BITRATE, Constraint.VIDEO_FPS)
            } else {
                setVideoEnc(Constraint.RTC_VIDEO_BITRATE_MUL, Constraint.VIDEO_FPS_MUL)
            }
        }

        return beanList
    }

    private val spanCount = 2
    private val layoutManager = GridLayoutManager(this, spanCount, GridLayoutManager.HORIZONTAL, false)


    /**
     * Stops the preview bound to the old layout's view. It then builds a new pager adapter, whose
     * local window the preview restarts on later. buildList reapplies the encoder with the new
     * orientation's resolution mode. This throws if it runs before enterRoom.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mTRTCCloud.stopLocalPreview()
        setupViewPager()
        mViewPager.refreshData(buildList())
    }

    /**
     * Each call makes a new MeetingPagerAdapter and registers another page-change callback. The
     * indicator style, slide mode and sizes are passed as given.
     */
    internal fun setupViewPager() {

        mViewPager = findViewById(R.id.banner_view)
        pagerAdapter = MeetingPagerAdapter(mTRTCCloud, this, "${myUserInfo.getUser_id()}")
        mViewPager.setAdapter(pagerAdapter)
        mViewPager.setAutoPlay(false)
        mViewPager.setCanLoop(false)
        mViewPager.setIndicatorStyle(4);
        mViewPager.setIndicatorSliderGap(mViewPager.getResources().getDimensionPixelOffset(R.dimen.dp_4));
        mViewPager.setIndicatorMargin(0, 0, 0, 100);

        mViewPager.setIndicatorSlideMode(2);
        mViewPager.setIndicatorSliderRadius(3, 4)
        mViewPager.setOffScreenPageLimit(1)
        mViewPager.setIndicatorSliderColor(ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.read_dot_bg))
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Log.e(TAG, "position:$position")
                //非共享
                if (!sharedSelf && sharedUser == "0") {

                    // Page 2 moves the local preview into trtc_tc_cloud_view_in. Returning to page
                    // 0 moves it back to the adapter's local window. isScrollPage2 keeps the move
                    // back from restarting the preview on every visit to page 0.
                    if (position == 2) {
                        mTRTCCloud.stopLocalPreview()
                        mTRTCCloud.startLocalPreview(
                            mIsFrontCamera,
                            findViewById<TXCloudVideoView>(R.id.trtc_tc_cloud_view_in)
                        )

                        isScrollPage2 = true
                    } else if (position == 0 && isScrollPage2) {
                        mTRTCCloud.stopLocalPreview()
                        mTRTCCloud.startLocalPreview(
                            mIsFrontCamera,
                            pagerAdapter.mLocalWindowView
                        )
                        isScrollPage2 = false
                    }
                }

            }

        })

        // create sets the first page list. Every later change goes through refreshData.
        mViewPager.create(buildList())

    }

    /**
     * True while the local preview is shown in trtc_tc_cloud_view_in rather than in the adapter's
     * local window.
     */
    private var isScrollPage2 = false
    /**
     * Assigned only in setupViewPager. Most handlers call refreshData on it without a check.
     */
    internal lateinit var mViewPager: BannerViewPager<MeetingBean, MeetingPagerAdapter.NetViewHolder>
    private lateinit var pagerAdapter: MeetingPagerAdapter
    /**
     * Holds the process-wide SDK instance from sharedInstance. exitRoom destroys that instance, so
     * the field must not be used after leaving.
     */
    internal lateinit var mTRTCCloud: TRTCCloud // SDK 核心类

    /**
     * The member list from the server. The uid lookups search it, and the listener's detail fetch
     * replaces it.
     */
    internal lateinit var meetingUser: ArrayList<MeetingUserEntity>
    /**
     * Gets the shared SDK instance and attaches a listener that holds this activity weakly. It
     * enters the room as anchor in the video-call scene, so this user can publish audio and video.
     * It then sets the natural beauty style at level 5, whiteness 1. The SDK later reports
     * onEnterRoom, which starts the record timer.
     */
    internal fun enterRoom() {
        // 创建 SDK 实例，它是单例
        mTRTCCloud = TRTCCloud.sharedInstance(applicationContext)
        // 设置 SDK 侦听器
        mTRTCCloud.setListener(TRTCCloudImplListener(this))
        // 初始化 TRTCParams
        trtcParams = TRTCCloudDef.TRTCParams()
        trtcParams.sdkAppId = appId

        // The string template turns userId into the text form the SDK expects.
        trtcParams.userId = "${userId}"
        trtcParams.roomId = mRoomId
        trtcParams.privateMapKey = privateMapKey
        trtcParams.userSig = userSign
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor
        mTRTCParams = trtcParams
        // 进入 TRTC 房间
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
        val mBeautyManager = mTRTCCloud.beautyManager
        mBeautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNatural)
        mBeautyManager.setBeautyLevel(5f)
        mBeautyManager.setWhitenessLevel(1f)
        // buildList re-applies the same values once the member list is known.
        setVideoEnc(Constraint.RTC_VIDEO_BITRATE, Constraint.VIDEO_FPS)
    }

    /**
     * Draws the text on a 360x640 canvas, or 640x360 in landscape. The baseline sits at
     * 4% of the width and 7% of the height. In portrait that is x=14.4 and y=44.8, and in
     * landscape x=25.6 and y=25.2. A null text throws.
     */
    fun generateBitmap(text: String?, textSizePx: Float, textColor: Int): Bitmap {
        val textPaint = TextPaint()
        textPaint.textSize = textSizePx
        textPaint.color = textColor
        var width = 360
        var height = 640
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = 640
            height = 360
        }
        // A new ARGB_8888 bitmap starts fully transparent, so only the drawn text shows.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawText(text!!, (width * 0.04).toFloat(), (height * 0.07).toFloat(), textPaint)

        return bitmap
    }

    /**
     * Sets only fps, bitrate and the portrait or landscape mode for the current orientation. Other
     * encoder fields keep the defaults of a new TRTCVideoEncParam.
     */
    private fun setVideoEnc(videoRate: Int, fps: Int) {
        val param = TRTCCloudDef.TRTCVideoEncParam()
        param.videoFps = fps
        param.videoBitrate = videoRate
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE
        } else {
            param.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        }
        mTRTCCloud.setVideoEncoderParam(param)
    }


    /**
     * Linear search that compares the text form of each user id. An unknown uid gives a new blank
     * entity, never null.
     */
    internal fun getUserById(uid: String): MeetingUserEntity {
        for (user in meetingUser) {
            if ("${user.getUser_id()}" == uid) {
                return user
            }
        }

        return MeetingUserEntity()
    }

    /**
     * Same search as getUserById. Unlike the listener's own lookup, it never starts a fetch, so
     * the listener's reply can call it without starting another request.
     */
    private fun getMemberByUid(uid: String): MeetingUserEntity {
        for (user in meetingUser) {
            if ("${user.getUser_id()}" == uid) {
                return user
            }
        }

        return MeetingUserEntity()
    }

    /**
     * Order matters. Capture, audio and preview stop before exitRoom. The listener is cleared
     * before the shared instance is destroyed, so no callback reaches this activity afterwards.
     * The member map is emptied last, and onDestroy reads that as "already left".
     */
    private fun exitRoom() {
        mTRTCCloud.stopScreenCapture()
        mTRTCCloud.stopLocalAudio()
        mTRTCCloud.stopLocalPreview()
        mTRTCCloud.exitRoom()
        recordTimer?.cancel()
        // 销毁 SDK 实例
        mTRTCCloud.setListener(null)
        TRTCCloud.destroySharedInstance()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        BaseApplication.meetingMemberMap.clear()

    }

    /**
     * 关闭摄像头
     */
    private fun muteVideo(isMute: Boolean) {
        if (isMute) {
            modifySelfVideoInfo("2")
            pagerAdapter.isFirst = false
            mTRTCCloud.stopLocalPreview()


            BaseApplication.meetingMemberMap["${userId}"]?.setCameraOn(false)

            mViewPager.refreshData(buildList())

            findViewById<TextView>(R.id.trtc_btn_mute_video_txt).text = "开启摄像头"
        } else {
            modifySelfVideoInfo("1")
            mTRTCCloud.startLocalPreview(
                mIsFrontCamera,
                pagerAdapter.mLocalWindowView
            )
            BaseApplication.meetingMemberMap["${userId}"]?.setCameraOn(true)
            findViewById<TextView>(R.id.trtc_btn_mute_video_txt).text = "关闭摄像头"
        }
        findViewById<CheckedTextView>(R.id.trtc_btn_mute_video).isChecked = !isMute
        mViewPager.refreshData(buildList())
    }

    /**
     * 关闭麦克风
     */
    private fun muteAudio(isMute: Boolean) {
        if (isMute) {
            mTRTCCloud.muteLocalAudio(true)

            BaseApplication.meetingMemberMap["${userId}"]?.setMicOn(false)
            pagerAdapter.setLocalMicState(false)
            findViewById<TextView>(R.id.trtc_btn_mute_audio_txt).text = "打开麦克风"
        } else {
            mTRTCCloud.muteLocalAudio(false)

            BaseApplication.meetingMemberMap["${userId}"]?.setMicOn(true)
            pagerAdapter.setLocalMicState(true)
            findViewById<TextView>(R.id.trtc_btn_mute_audio_txt).text = "关闭麦克风"
        }
        findViewById<CheckedTextView>(R.id.trtc_btn_mute_audio).isChecked = !isMute
    }

    /**
     * 切换摄像头
     */
    private fun switchCamera() {
        // The flag is flipped after the SDK switch, so it always names the camera now in use.
        mTRTCCloud.switchCamera()
        mIsFrontCamera = !mIsFrontCamera
    }

    /**
     * 设置日志等级
     */
    private fun showDebugView() {
        mLogLevel++
        mLogLevel %= 3
        mTRTCCloud.showDebugView(mLogLevel)
    }

    /**
     * Only the danmaku container's visibility changes. initView reads that visibility to set the
     * title-bar switch.
     */
    override fun controlDanmu(show: Boolean) {
        super.controlDanmu(show)
        if (show) {
            findViewById<LinearLayout>(R.id.ll_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_container).visibility = View.GONE
        }


    }

    /**
     * Posts the local user's id, role, name, work place and the given video_status to
     * modify_member/<meetingId>. A reply whose status_code is not 200 shows the server's message.
     * Network failures and errors are passed only to the base callback.
     */
    private fun modifySelfVideoInfo(status: String) {
        val params: MutableMap<String, String> = HashMap()
        params["meeting_id"] = meetingId
        params["meeting_user_id"] = "${myUserInfo.getId()}"
        params["role"] = "${myUserInfo.getRole()}"
        params["name"] = myUserInfo.getName()
        params["work_place"] = myUserInfo.getWork_place()
        params["video_status"] = status
        Log.e("modify", Gson().toJson(params))
        val url = Constraint.modify_member.toHttpUrlOrNull()?.newBuilder()
        url?.addPathSegment(meetingId)
        OkHttpHelper.post(
            "$url",
            params,
            object : BaseCallback<CodeResponse>() {
                override fun onSuccess(response: Response, t: Any) {
                    super.onSuccess(response, t)
                    val codeResponse = t as CodeResponse
                    if (200 != codeResponse.status_code) {
                        ToastUtil.toastShortMessage(codeResponse.getMessage())
                    }


                }

                override fun onFailure(request: Request, e: IOException) {
                    super.onFailure(request, e)

                }

                override fun onError(response: Response, code: Int) {
                    super.onError(response, code)

                }

                // An expired token removes the stored login and restarts at the login screen,
                // clearing the task.
                override fun onTokenExpire(response: Response, code: Int) {
                    super.onTokenExpire(response, code)

                    KVUtils.get().remove(Constraint.loginBeanKey)
                    val intent = Intent(this@MeetingWindowActivity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }

                override fun onRequestBefore(builder: Request.Builder) {
                    super.onRequestBefore(builder)
                    // The token is read from storage again for each request, so a newer login
                    // stored since is used.
                    val loginBean = Gson().fromJson(KVUtils.get().getString(Constraint.loginBeanKey, ""), LoginResponse::class.java)
                    builder.addHeader("Authorization", "Bearer " + loginBean.getData().getToken())
                }


            })

    }

    private fun initView() {

        // Danmaku, chat sheet and layout sizing are set up here. The room and pager wait for the
        // server reply.
        danmuHolder = DanmuHolder(this)
        danmuHolder.initDanMuView(findViewById<LinearLayout>(R.id.ll_container))
        val inflater = LayoutInflater.from(this)
        bottomDialogView = inflater.inflate(R.layout.meeting_im_layout, null)
        bottomSheetDialog = BottomSheetDialog(this)
        // Any drag puts the sheet back to expanded, so it cannot be dragged down while showing.
        bottomSheetDialog.behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    if (bottomSheetDialog.isShowing) bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        bottomSheetDialog.setContentView(bottomDialogView)
        // A peek height equal to the screen height makes the sheet open fully.
        bottomSheetDialog.behavior.peekHeight = ScreenUtil.getScreenHeight(this)

        chatLayout = bottomDialogView.findViewById<ChatLayout>(R.id.chat_layout)

        chatLayout.initDefault()
        setChatLayout()
        val titleLineSwitcher = titleBarLayout.switcher
        val visibility = findViewById<LinearLayout>(R.id.ll_container).visibility
        titleLineSwitcher.isChecked = visibility == View.VISIBLE
        // Runs before every draw. It gives meeting_window_panel the full width of window_panel and
        // its height minus 90 dp. For a 1920 px panel at density 3, that is 1920 - 270 = 1650 px.
        // Returning true lets the draw go on.
        findViewById<ConstraintLayout>(R.id.window_panel).viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val height = findViewById<ConstraintLayout>(R.id.window_panel).measuredHeight
                val width = findViewById<ConstraintLayout>(R.id.window_panel).measuredWidth
                val countHeight = height - ScreenUtil.getPxByDp(90F)
                val meetParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val btnParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val monitorParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                meetParams.height = countHeight
                meetParams.width = width
                meetParams.startToStart = R.id.window_panel
                meetParams.topToBottom = R.id.trtc_title_panel

                findViewById<LinearLayout>(R.id.meeting_window_panel).layoutParams = meetParams
                return true
            }
        })

        mRemoteUidList = arrayListOf<String>()

        findViewById<LinearLayout>(R.id.trtc_back_panel).setOnClickListener {
            showExitMeetingDialog()
        }
        findViewById<LinearLayout>(R.id.trtc_btn_show_im_msg_panel).setOnClickListener {
            showBottomDialog()

        }
        findViewById<LinearLayout>(R.id.trtc_btn_dicom_panel).setOnClickListener {
            startActivity(
                Intent(
                    this, DicomPreview::class.java
                ).apply {
                    putExtra("meeting_id", meetingId)
                }
            )

        }
        findViewById<LinearLayout>(R.id.trtc_btn_manage_panel).setOnClickListener {
            // The enter reply puts the local user first in the list; before it there is no one to
            // manage yet.
            if (mRemoteUidList.isEmpty()) return@setOnClickListener
            // isHandleDialog is turned off so host dialogs do not open behind the member manager.
            // onResume turns it back on when the user returns.
            startActivityForResult(
                Intent(this, MemberManagerActivity::class.java).apply {
                    putExtra("member_list", meetingUser)
                    putExtra("member_id", meetingId)
                    putExtra("current_user_id", mRemoteUidList[0])
                    putExtra("my_user_info", myUserInfo)
                }, 987
            )
            isHandleDialog = false

        }
        findViewById<LinearLayout>(R.id.trtc_btn_mute_video_panel).setOnClickListener {
            val checkedTextView = findViewById<CheckedTextView>(R.id.trtc_btn_mute_video)
            // Checked means the camera is on, so a tap on a checked button mutes.
            muteVideo(checkedTextView.isChecked)
        }
        findViewById<LinearLayout>(R.id.trtc_btn_mute_audio_panel).setOnClickListener {
            val checkedTextView = findViewById<CheckedTextView>(R.id.trtc_btn_mute_audio)
            muteAudio(checkedTextView.isChecked)
        }
        findViewById<ImageView>(R.id.trtc_btn_switch_camera).setOnClickListener {
            switchCamera()
        }
        findViewById<LinearLayout>(R.id.trtc_btn_share_window_panel).setOnClickListener {
            popShareOption()
        }
        // The buttons start checked only when the camera or record-audio permission is already
        // granted.
        findViewById<CheckedTextView>(R.id.trtc_btn_mute_video).isChecked =
            ActivityCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        findViewById<CheckedTextView>(R.id.trtc_btn_mute_audio).isChecked =
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        // A click listener makes the panel clickable, so taps on empty areas stop here.
        findViewById<ConstraintLayout>(R.id.window_panel).setOnClickListener { }


    }

    /**
     * Turns the camera off first, which also reports video_status "2". It then captures the screen
     * with a fixed fps and bitrate, with adaptive resolution off and the mode matching the current
     * orientation. The inflated floating view is handed to the SDK as its floating window. A
     * successful start arrives in onScreenCaptureStarted.
     */
    private fun shareWindow() {
        muteVideo(true);
        val encParams = TRTCCloudDef.TRTCVideoEncParam()
        encParams.videoResolution = 112
        encParams.videoFps = Constraint.VIDEO_FPS
        encParams.videoBitrate = Constraint.RTC_VIDEO_BITRATE
        encParams.enableAdjustRes = false
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        } else {
            encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE
        }
        val params = TRTCCloudDef.TRTCScreenShareParams()
        params.floatingView =
            LayoutInflater.from(this)
                .inflate(R.layout.screen_record_view, null)
        mTRTCCloud.startScreenCapture(encParams, params)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 230 starts a share request whatever the result code. Any other request with
        // result 999 resets the adapter's big window and rebuilds the pages.
        if (requestCode == 230) {
            requestServerForShare("1")
        } else {

            if (resultCode == 999) {
                pagerAdapter.resetBigWindow()
                mViewPager.refreshData(buildList())

            }
        }
    }

    private fun showBottomDialog() {

        // Chat info is loaded into the sheet each time, before it is shown.
        initChatInfo(bottomDialogView)

        bottomSheetDialog.show()

    }

    /**
     * Posts an empty form to screen_share/<meetingId>/<status>. Only status "1" starts capturing
     * on success. The other statuses only report to the server. It is internal so the listener can
     * report "3" and "2".
     */
    internal fun requestServerForShare(status: String) {
        val url = Constraint.screen_share.toHttpUrlOrNull()?.newBuilder()
        url?.addPathSegment(meetingId)?.addPathSegment(status)

        OkHttpHelper.post(
            "$url",
            LinkedHashMap<String, String>(),
            object : BaseCallback<MeetingResponse>() {
                override fun onSuccess(response: Response, t: Any) {
                    super.onSuccess(response, t)
                    if (status == "1") {
                        shareWindow()
                    }
                }

                override fun onFailure(request: Request, e: IOException) {
                    super.onFailure(request, e)

                }

                override fun onError(response: Response, code: Int) {
                    super.onError(response, code)

                }

                override fun onTokenExpire(response: Response, code: Int) {
                    super.onTokenExpire(response, code)

                    KVUtils.get().remove(Constraint.loginBeanKey)
                    val intent = Intent(this@MeetingWindowActivity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }

                override fun onRequestBefore(builder: Request.Builder) {
                    super.onRequestBefore(builder)
                    val loginBean = Gson().fromJson(KVUtils.get().getString(Constraint.loginBeanKey, ""), LoginResponse::class.java)
                    builder.addHeader("Authorization", "Bearer " + loginBean.getData().getToken())
                }
            })
    }

    /**
     * Same request as the single-argument form. After starting capture it can also open
     * ShareFileActivity for this meeting.
     */
    private fun requestServerForShare(status: String, isShareFile: Boolean) {
        val url = Constraint.screen_share.toHttpUrlOrNull()?.newBuilder()
        url?.addPathSegment(meetingId)?.addPathSegment(status)

        OkHttpHelper.post(
            "$url",
            LinkedHashMap<String, String>(),
            object : BaseCallback<MeetingResponse>() {
                override fun onSuccess(response: Response, t: Any) {
                    super.onSuccess(response, t)
                    if (status == "1") {
                        shareWindow()
                        if (isShareFile) {
                            startActivity(Intent(this@MeetingWindowActivity, ShareFileActivity::class.java).apply {
                                putExtra("meeting_id", meetingId)
                            })

                        }
                    }
                }

                override fun onFailure(request: Request, e: IOException) {
                    super.onFailure(request, e)

                }

                override fun onError(response: Response, code: Int) {
                    super.onError(response, code)

                }

                override fun onTokenExpire(response: Response, code: Int) {
                    super.onTokenExpire(response, code)

                    KVUtils.get().remove(Constraint.loginBeanKey)
                    val intent = Intent(this@MeetingWindowActivity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }

                override fun onRequestBefore(builder: Request.Builder) {
                    super.onRequestBefore(builder)
                    val loginBean = Gson().fromJson(KVUtils.get().getString(Constraint.loginBeanKey, ""), LoginResponse::class.java)
                    builder.addHeader("Authorization", "Bearer " + loginBean.getData().getToken())
                }
            })
    }

    /**
     * The buttons pass the dialog field as it is at click time. The listener must dismiss it; this
     * method only dismisses an earlier dialog.
     */
    protected fun showConfirmDialog(
        tip: String, listener: DialogClickListener
    ) {
        dialog?.dismiss()
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null)
        val alertDialogBuilder = AlertDialog.Builder(this).setView(view)

        view.findViewById<TextView>(R.id.dialog_content).text = tip
        dialog = alertDialogBuilder.create()
        view.findViewById<Button>(R.id.dialog_confirm).setOnClickListener { listener.onConfirmClick(dialog) }
        view.findViewById<Button>(R.id.dialog_cancel).setOnClickListener { listener.onCancelClick(dialog) }
        dialog?.show()
    }

    /**
     * Both share choices need the permission that BaseApplication.checkOp(…, 24) tests. Without
     * it, checkFloatWindow runs and no share request is sent.
     */
    private fun popShareOption() {
        val shareSelectDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.layout_share_option, null)
        shareSelectDialog.setContentView(view)
        val mDialogBehavior = shareSelectDialog.behavior
        mDialogBehavior.peekHeight = ScreenUtil.getScreenHeight(this)
        view.findViewById<TextView>(R.id.share_file).setOnClickListener {
            shareSelectDialog.dismiss()
            // 24：悬浮窗权限
            if (!BaseApplication.checkOp(this@MeetingWindowActivity, 24)) {
                BaseApplication.checkFloatWindow(this)
            } else {
                requestServerForShare("1", true)


            }
        }
        view.findViewById<TextView>(R.id.share_screen).setOnClickListener {
            if (!BaseApplication.checkOp(this@MeetingWindowActivity, 24)) {
                BaseApplication.checkFloatWindow(this)
            } else {
                requestServerForShare("1")


            }
            shareSelectDialog.dismiss()

        }
        view.findViewById<TextView>(R.id.share_cancel).setOnClickListener { shareSelectDialog.dismiss() }
        shareSelectDialog.show()
    }


    /**
     * 退出会议
     */
    private fun showExitMeetingDialog() {
        // Before the enter reply there is no role to offer exit options for, so the screen just
        // closes.
        if (!this::myUserInfo.isInitialized) {
            finish()
            return
        }
        val exitOptionDialog = ExitOptionDialog(this)
        val bundle = Bundle()
        bundle.putString("meeting_id", meetingId)
        bundle.putInt("role", myUserInfo.getRole())
        exitOptionDialog.arguments = bundle
        exitOptionDialog.show(supportFragmentManager, "exit_option")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled here as well, because leaving through the login reset can skip
        // exitRoom.
        recordTimer?.cancel()
        EventBus.getDefault().unregister(this)
        // Leaving through the exit options, a control message or a forced offline has left the
        // room and emptied the member map already; a sign-out that clears the task leaves it here.
        if (this::mTRTCCloud.isInitialized && BaseApplication.meetingMemberMap.isNotEmpty()) exitRoom()
    }

    /**
     * Back goes through the same exit options as the back panel instead of finishing directly.
     */
    override fun onBackPressed() {
        showExitMeetingDialog()
    }

    private fun updateGroupMemberName() {}

    /**
     * Holds the activity weakly so the SDK singleton does not keep it alive. Most callbacks still
     * use !!, so they assume the activity exists while the listener is attached.
     */
    private class TRTCCloudImplListener(activity: MeetingWindowActivity) : TRTCCloudListener() {

        private var mContext: WeakReference<MeetingWindowActivity>
        private val TAG = MeetingWindowActivity::class.java.simpleName

        init {
            mContext = WeakReference(activity)

        }

        override fun onEnterRoom(result: Long) {
            super.onEnterRoom(result)
            // Starts the repeating time report whatever the result value.
            mContext.get()?.execInterval()
        }


        override fun onRemoteUserEnterRoom(userId: String) {
            super.onRemoteUserEnterRoom(userId)
            // Uses the cached record, or a blank placeholder while a detail fetch runs. The fetch
            // reply replaces the placeholder.
            val userEntity = getMemberByUid(userId)
            BaseApplication.meetingMemberMap[userId] = userEntity
            refreshRemoteVideoViews()
            EventBus.getDefault().post(NewUserNotify())
        }

        override fun onRemoteUserLeaveRoom(uid: String?, reason: Int) {
            super.onRemoteUserLeaveRoom(uid, reason)
            // Removing the entry drops the user's tile on the next build. Other screens learn of
            // the change through NewUserNotify.
            BaseApplication.meetingMemberMap.remove(uid)
            refreshRemoteVideoViews()
            EventBus.getDefault().post(NewUserNotify())
        }


        override fun onScreenCaptureStarted() {
            super.onScreenCaptureStarted()
            // Reports status "3" once capture has really started. Setting sharedSelf stops
            // buildList from resetting encoder settings during the share. The share button is made
            // unclickable.
            mContext.get()!!.requestServerForShare("3")
            mContext.get()!!.sharedSelf = true
            mContext.get()!!.findViewById<CheckedTextView>(R.id.trtc_btn_share_window).isClickable = false
        }

        override fun onScreenCaptureResumed() {
            super.onScreenCaptureResumed()
        }

        override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {
            super.onUserSubStreamAvailable(userId, available)
        }

        override fun onNetworkQuality(
            localQuality: TRTCCloudDef.TRTCQuality?,
            remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
        ) {
            super.onNetworkQuality(localQuality, remoteQuality)


            // Qualities are only stored on the member entries. They appear on screen at the next
            // page rebuild, because this callback starts none. The !! throws if the local quality
            // is null.
            BaseApplication.meetingMemberMap.get("${mContext.get()?.myUserInfo?.getUser_id()}")?.setSignal(localQuality!!.quality)
            remoteQuality?.let { list ->
                list.forEachIndexed { index, quality ->


                    val userSignEntity = BaseApplication.meetingMemberMap.get(quality.userId.toString())
                    userSignEntity?.setSignal(quality.quality)
                }
            }
        }

        override fun onStatistics(statistics: TRTCStatistics?) {
            super.onStatistics(statistics)
            mContext.get()?.apply {
                findViewById<TextView>(R.id.network_info)?.let {
                    // The text is replaced first and then one line is appended per remote stream,
                    // so each callback shows only the latest figures. Byte totals are divided by
                    // 1000, so 2,500,000 bytes shows as 2500KB.
                    it.text = "通信时延：${statistics?.rtt}\n                上行丢包率:${statistics?.upLoss}\n                下行丢包率:${statistics?.downLoss}\n                总接收音视频:${statistics?.receiveBytes?.div(1000)}KB\n                总发送音视频:${statistics?.sendBytes?.div(1000)}KB"

                }


            }
            statistics?.remoteArray?.let {
                for (item in it) {
                    mContext.get()?.findViewById<TextView>(R.id.network_info)?.let {
                        it.append("------------\n用户：${item.userId}\t audioBitrate码率:${item.audioBitrate}\t videoBitrate码率:${item.videoBitrate}\t 帧率：${item.frameRate}height+${item.height}width:${item.width}\t 丢包率：${item.finalLoss}\n")

                    }
                }
            }
        }

        override fun onScreenCaptureStopped(reason: Int) {
            super.onScreenCaptureStopped(reason)
            // Reports status "2", clears sharedSelf so encoder updates resume, and turns the
            // camera back on with its "1" report.
            mContext.get()!!.requestServerForShare("2");
            mContext.get()!!.sharedSelf = false
            mContext.get()!!.muteVideo(false)
        }

        override fun onSwitchRole(role: Int, userId: String?) {
            super.onSwitchRole(role, userId)
            Log.e("roleChange", "role type${role}---userId=${userId}")

        }

        override fun onSendFirstLocalVideoFrame(streamType: Int) {
            super.onSendFirstLocalVideoFrame(streamType)
        }

        //用户麦克风状态
        override fun onUserAudioAvailable(userId: String, available: Boolean) {
            super.onUserAudioAvailable(userId, available)


            // Only users already in the map are updated. Each update posts an EventBusUser
            // carrying the id, then rebuilds the pages.
            val userEntity = BaseApplication.meetingMemberMap[userId]
            userEntity?.let {
                it.setMicOn(available)
                BaseApplication.meetingMemberMap[userId] = it
                val info = EventBusUser().apply {
                    this.setUserId(userId)
                }
                EventBus.getDefault().post(info)
                refreshRemoteVideoViews()
            }
        }

        /**
         * The blank entity is returned at once, and the fetch fills in the real record later.
         */
        private fun getMemberByUid(uid: String): MeetingUserEntity {
            for (user in mContext.get()!!.meetingUser) {
                if ("${user.getUser_id()}" == uid) {
                    return user
                }
            }
            getMeetingDetail(uid)

            return MeetingUserEntity()
        }

        /**
         * GETs meeting_detail/<meetingId>. On success it replaces the activity's member list and
         * puts the uid's record into the map.
         */
        private fun getMeetingDetail(uid: String) {
            val url = Constraint.meeting_detail.toHttpUrlOrNull()?.newBuilder()
            url?.addPathSegment(mContext.get()!!.meetingId)
            OkHttpHelper.get(
                "$url",
                object : BaseCallback<MeetingShowDetail>() {
                    override fun onSuccess(response: Response, t: Any) {
                        super.onSuccess(response, t)
                        mContext.get()?.meetingUser = (t as MeetingShowDetail).getData().getMeeting_users()
                        // Looks the uid up again in the refreshed list. A uid that is still
                        // missing keeps a blank entry and starts no further fetch.
                        BaseApplication.meetingMemberMap[uid] = mContext.get()!!.getMemberByUid(uid)
                        refreshRemoteVideoViews()
                    }

                    override fun onTokenExpire(response: Response, code: Int) {
                        super.onTokenExpire(response, code)
                        KVUtils.get().remove(Constraint.loginBeanKey)
                        val intent = Intent(mContext.get(), LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        mContext.get()?.startActivity(intent)
                    }

                    override fun onRequestBefore(builder: Request.Builder) {
                        super.onRequestBefore(builder)
                        val loginBean = Gson().fromJson(KVUtils.get().getString(Constraint.loginBeanKey, ""), LoginResponse::class.java)
                        builder.addHeader("Authorization", "Bearer " + loginBean.getData().getToken())
                    }
                })
        }

        //用户画面
        override fun onUserVideoAvailable(userId: String, available: Boolean) {
            Log.d(TAG, "onUserVideoAvailable userId $userId, mUserCount ,available $available")
            // Each remote video that becomes available sets that user's fill mode. It also resets
            // the local stream's watermark to the local user's name, drawn by generateBitmap in
            // red at 11 dp.
            if (available) {
                mContext.get()?.mTRTCCloud?.setRemoteViewFillMode(userId, 1)
                TRTCCloud.sharedInstance(mContext.get()).setWatermark(
                    mContext.get()?.generateBitmap(
                        mContext.get()!!.myUserInfo.getName(),
                        ResourceUtil.dip2px(mContext.get(), 11F), Color.RED
                    ), 0, 0f, 0f, 1f
                )

            }

            val userEntity = BaseApplication.meetingMemberMap[userId]
            userEntity?.let {
                it.setCameraOn(available)
                BaseApplication.meetingMemberMap[userId] = it
                val info = EventBusUser().apply {
                    this.setUserId(userId)
                }
                EventBus.getDefault().post(info)
                if (available) {

                    // The id is appended on every available report, even if it is already present.
                    mContext.get()!!.mRemoteUidList.add(userId)

                    refreshRemoteVideoViews()

                } else {
                    // Stops rendering the user's stream before rebuilding, so the tile no longer
                    // shows frames.
                    mContext.get()?.mTRTCCloud?.stopRemoteView(userId)
                    refreshRemoteVideoViews()
                }

            }
        }

        private fun refreshRemoteVideoViews() {
            // Both !! checks assume the activity is alive and setupViewPager has run.
            mContext.get()!!.mViewPager.refreshData(mContext.get()!!.buildList())


        }


        override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {
            Log.d(TAG, "sdk callback onError")
            if (mContext.get() != null) {
                // Every error is shown as a toast. Code -3301 also leaves the room, and -1308
                // reports share status "2".
                Toast.makeText(mContext.get(), "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
                if (errCode == -3301) {
                    mContext.get()?.exitRoom()
                } else if (errCode == -1308) {
                    mContext.get()?.requestServerForShare("2");

                }
            }
        }


    }

    /**
     * Set by execInterval and cancelled by exitRoom and onDestroy.
     */
    private var recordTimer: CountDownTimer? = null

    /**
     * Each time the 5-second countdown finishes it calls requestRecordTime and restarts itself, so
     * the request repeats every 5 seconds. onTick does nothing. Leaving the room cancels it.
     */
    private fun execInterval() {
        // Cancelling first keeps a repeated onEnterRoom from running two timers at once.
        recordTimer?.cancel()
        recordTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                requestRecordTime()
                start()
            }
        }.start()
    }

    /**
     * GETs time_record/<meetingId> and ignores the reply. Only an expired token changes anything:
     * it sends the user back to login.
     */
    private fun requestRecordTime() {
        val url = Constraint.time_record.toHttpUrlOrNull()?.newBuilder()
        url?.addPathSegment(meetingId)

        OkHttpHelper.get(
            "$url",
            object : BaseCallback<CodeResponse>() {
                override fun onSuccess(response: Response, t: Any) {
                    super.onSuccess(response, t)

                }

                override fun onFailure(request: Request, e: IOException) {
                    super.onFailure(request, e)
                }

                override fun onTokenExpire(response: Response, code: Int) {
                    super.onTokenExpire(response, code)
                    KVUtils.get().remove(Constraint.loginBeanKey)
                    val intent = Intent(this@MeetingWindowActivity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }

                override fun onRequestBefore(builder: Request.Builder) {
                    super.onRequestBefore(builder)
                    val loginBean = Gson().fromJson(KVUtils.get().getString(Constraint.loginBeanKey, ""), LoginResponse::class.java)
                    builder.addHeader("Authorization", "Bearer " + loginBean.getData().getToken())
                }
            })
    }


}
