/*
 * Logs a user into the Tencent IM SDK, joins one group and shows that group's chat in a
 * bottom-sheet panel, with incoming group text also shown as danmu. Subclasses are expected to set
 * userId, loginBean, mGroupId, danmuHolder, chatLayout, bottomSheetDialog and bottomDialogView
 * first, since these are lateinit and read here. A successful loginOnIm leads to
 * initConversationListener, which checks membership, joins through applyJoin if needed, fetches
 * group details in fetchGroupInfo and ends in initChatInfo. Login errors and disconnects set
 * exceptionStateIM, whose observer schedules a re-login with a growing delay. System messages are
 * parsed as JSON and posted on EventBus, and onDestroy unregisters what was added to the IM
 * singletons.
 */
package com.weldanex.link

import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.bean.control.SysCtlMessage
import com.weldanex.link.bean.control.SysModifyMessage
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo
import com.tencent.imsdk.ext.message.TIMMessageLocator
import com.tencent.qcloud.tim.uikit.TUIKitImpl
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageRevokedManager
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.tencent.trtc.TRTCCloud
import kotlin.collections.mutableListOf
import kotlin.properties.Delegates
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.DanmuHolder

open class BaseIMActivity : AppCompatActivity() {
    private val TAG = MeetingWindowActivity::class.java.simpleName

    internal lateinit var userSign: String
    /**
     * Sent to the IM login as a decimal string, together with the signature taken from
     * loginBean.meta.sign.
     */
    internal var userId = 0

    /**
     * Counts consecutive automatic re-login attempts; it is reset to 0 on login success, and
     * initConversationListener only proceeds while it is 0.
     */
    protected var tryLoginCount: Int = 0
    internal lateinit var loginBean: LoginResponse

    /**
     * The observer runs on every assignment, so each true schedules one retry. Only true acts: the
     * counter rises by one and a coroutine logs in again later. Once the counter has reached 9,
     * the next true resets it to 0 and schedules nothing, which ends the retry chain.
     */
    protected var exceptionStateIM: Boolean by Delegates.observable(false) { _, _, it ->
        if (it) {
            if (tryLoginCount >= 9) {
                tryLoginCount = 0
            } else {
                tryLoginCount += 1
                // 耗时操作，以协程的方式延时指定时间后再进行操作
                retryJob = GlobalScope.launch {
                    // The delay grows linearly with the attempt number: attempt 1 waits 2000 ms,
                    // attempt 3 waits 6000 ms, attempt 9 waits 18000 ms.
                    val delayMillis = tryLoginCount * 2000L
                    delay(delayMillis)
                    // loginOnIm first sets the flag back to false, which schedules nothing, so a
                    // further failure can set it to true again and run the observer.
                    loginOnIm()
                    Log.e(TAG, "重新登陆，第${tryLoginCount}次${delayMillis}秒后重拾")
                }
            }
        }
    }

    /**
     * Holds only the most recently scheduled retry; onDestroy cancels it so a pending login does
     * not run after the activity is gone.
     */
    private var retryJob: Job? = null

    internal fun loginOnIm() {
        exceptionStateIM = false
        // Reads loginBean, so loginBean must be initialized before the first call or before any
        // retry fires.
        TIMManager.getInstance().login(userId.toString(), loginBean.meta.sign, object : TIMCallBack {
            override fun onSuccess() {
                Log.e("LOGIN", "success")
                tryLoginCount = 0
                initConversationListener()
            }

            override fun onError(code: Int, desc: String?) {
                Log.e("LOGIN", "failed" + desc)
                ToastUtil.toastShortMessage("$code:$desc")
                // Setting true here runs the observer, which either schedules the next attempt or,
                // after nine attempts, resets the counter and stops.
                exceptionStateIM = true
            }
        })
    }

    internal var mRoomId = 0
    /**
     * Group ID used for the membership check, the join request, the info fetch and as the chat's
     * id.
     */
    internal lateinit var mGroupId: String

    protected lateinit var danmuHolder: DanmuHolder

    protected lateinit var chatLayout: ChatLayout
    protected lateinit var bottomSheetDialog: BottomSheetDialog
    protected lateinit var bottomDialogView: View

    open lateinit var titleBarLayout: TitleBarLayout

    // Kept so that a re-login replaces them and onDestroy removes them from the IM singletons.
    private var messageListener: TIMMessageListener? = null
    private var imEventListener: IMEventListener? = null
    private var revokeHandler: MessageRevokedManager.MessageRevokeHandler? = null

    protected fun initConversationListener() {
        // loginOnIm's success path resets the counter to 0 before calling this, so that path
        // always passes the check.
        if (tryLoginCount != 0) return
        // A non-null self info means the user is already a member, so details are fetched
        // directly; a null result leads to a join request first.
        TIMGroupManager.getInstance().getSelfInfo(mGroupId, object : TIMValueCallBack<TIMGroupSelfInfo> {
            override fun onSuccess(selfInfo: TIMGroupSelfInfo?) {
                if (selfInfo != null) {
                    fetchGroupInfo()
                } else {
                    applyJoin()
                }
            }

            override fun onError(code: Int, desc: String?) {
                Log.e(TAG, "code=" + code + "info" + desc)
                if (code == 6014) {
                    exceptionStateIM = true //登录异常而引起的异常，需要重新登录
                } else {
                    // Any other error code is handled like non-membership and a join is attempted.
                    applyJoin()
                }
            }
        })

        TIMManager.getInstance().removeMessageListener(messageListener)
        // Handles each message in the batch by conversation type. Group text goes to the danmu
        // overlay, and group system messages carry JSON in userData that is routed by substring
        // checks. The return value is handed back to the IM SDK.
        messageListener = TIMMessageListener { msgs ->
            var consumed = false
            if (msgs != null && msgs.isNotEmpty()) {
                for (i in msgs.indices) {
                    val message = msgs[i]
                    when (message.conversation.type) {
                        TIMConversationType.Group -> {
                            if (message.getElement(0) is com.tencent.imsdk.TIMTextElem) {
                                val text: com.tencent.imsdk.TIMTextElem = message.getElement(0) as com.tencent.imsdk.TIMTextElem
                                // The message ID is stored with the danmu so the revoke handler
                                // set in setChatLayout can remove the same entry later.
                                danmuHolder.shootDanmu(message.senderNickname, text.text, message.msgId)
                            }

                            if (message.getElement(0) is com.tencent.imsdk.TIMGroupTipsElem) {
                            }
                        }
                        TIMConversationType.System -> {
                            when (message.getElement(0)) {
                                is com.tencent.imsdk.TIMProfileSystemElem -> {
                                }
                                is com.tencent.imsdk.TIMGroupSystemElem -> {
                                    val userData = (message.getElement(0) as com.tencent.imsdk.TIMGroupSystemElem).userData
                                    // String(ByteArray) decodes with the platform default charset,
                                    // which is UTF-8 on Android.
                                    val info = String(userData)
                                    // Checked before the other branches; whether parsing succeeds
                                    // or fails, continue skips the remaining handling for this
                                    // message.
                                    if (info.contains("modify_group_member_info")) {
                                        try {
                                            val json = Gson().fromJson(info, SysModifyMessage::class.java)
                                            if (json != null) {
                                                EventBus.getDefault().post(json)
                                            }
                                            continue
                                        } catch (e: Exception) {
                                            Log.e(BaseIMActivity::class.java.simpleName, "modify_group_member_info" + e.localizedMessage)
                                            continue
                                        }
                                    }

                                    try {
                                        // Plain substring match, so any payload containing "work"
                                        // anywhere, even inside a value, is parsed as
                                        // SysModifyMessage.
                                        if (info.contains("work")) {
                                            val json = Gson().fromJson(info, SysModifyMessage::class.java)
                                            if (json != null) {
                                                EventBus.getDefault().post(json)
                                            }
                                            continue
                                        }

                                        // Every payload not caught by the two substring checks is
                                        // parsed as a control message.
                                        val json = Gson().fromJson(info, SysCtlMessage::class.java)
                                        if (json != null) {
                                            // Message type 7 stops screen sharing and is not
                                            // posted to EventBus; the rest of the batch is still
                                            // read, and the batch is reported as consumed.
                                            if (SysCtlMessage.MsgType.stopShare == json.msgtype) {
                                                //主动停止屏幕分享
                                                TRTCCloud.sharedInstance(this).stopScreenCapture()
                                                consumed = true
                                                continue

                                            }
                                            EventBus.getDefault().post(json)
                                        }
                                    } catch (e: Exception) {

                                        // Parse errors are only logged, and the loop goes on with
                                        // the next message.
                                        Log.e(BaseIMActivity::class.java.simpleName, e.localizedMessage)
                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            // True only when at least one stop-share control message was in the batch; otherwise
            // false.
            return@TIMMessageListener consumed
        }
        TIMManager.getInstance().addMessageListener(messageListener)

        TUIKitImpl.removeIMEventListener(imEventListener)
        imEventListener = object : IMEventListener() {
            override fun onForceOffline() {
                super.onForceOffline()
                ToastUtil.toastShortMessage("用户被强制下线")
                // Subclass hook, called after the toast.
                onUserForceOffline()
            }

            override fun onDisconnected(code: Int, desc: String) {
                super.onDisconnected(code, desc)
                // A disconnect sets the flag to true, so the observer schedules a delayed
                // re-login.
                exceptionStateIM = true
            }
        }
        TUIKitImpl.addIMEventListener(imEventListener)

    }


    protected open fun onUserForceOffline() {

    }

    protected fun applyJoin() {
        // The join request is sent with an empty reason string; success continues to
        // fetchGroupInfo.
        TIMGroupManager.getInstance().applyJoinGroup(mGroupId, "", object : TIMCallBack {
            //业务接口
            override fun onSuccess() {
                fetchGroupInfo()
            }

            // No retry is made on failure, so the chat is never set up in that case.
            override fun onError(code: Int, desc: String) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                ToastUtil.toastLongMessage("进入群聊失败$desc")
            }
        })
    }


    protected lateinit var groupInfo: TIMGroupDetailInfoResult

    protected fun fetchGroupInfo() {
        TIMGroupManager.getInstance().getGroupInfo(mutableListOf(mGroupId), object : TIMValueCallBack<List<TIMGroupDetailInfoResult>> {
            override fun onSuccess(groupInfos: List<TIMGroupDetailInfoResult>?) {

                // Only one group ID is requested, so the first result is the one used.
                groupInfo = groupInfos?.get(0) as TIMGroupDetailInfoResult
                // bottomDialogView must be initialized by the time this callback runs.
                initChatInfo(bottomDialogView)
            }

            // An error leaves groupInfo unset, so a later initChatInfo call starts a new fetch.
            override fun onError(code: Int, desc: String?) {

            }
        })
    }


    open fun initChatInfo(view: View) {
        // fetchGroupInfo is asynchronous, and on success it calls initChatInfo again once
        // groupInfo is set.
        if (!this::groupInfo.isInitialized) {
            fetchGroupInfo()
            return
        }

        val chatInfo = ChatInfo()
        //单聊 C2C
        //群聊 Group
        chatInfo.type = TIMConversationType.Group
        // Configures a group conversation named after the fetched group, with the group ID as its
        // id.
        chatInfo.isTopChat = true
        chatInfo.chatName = groupInfo.groupName
        chatInfo.id = mGroupId

        chatLayout.setChatInfo(chatInfo)
    }

    /**
     * Requires chatLayout and bottomSheetDialog to be initialized; the revoke handler also needs
     * danmuHolder once a revoke arrives.
     */
    protected fun setChatLayout() {

        val titleBar: TitleBarLayout = chatLayout.getTitleBar()
        // Replaces the open titleBarLayout property with the chat layout's own title bar, so all
        // later settings apply to that bar.
        titleBarLayout = titleBar
        val inputLayout: InputLayout = chatLayout.getInputLayout()
        val messageLayout: MessageLayout = chatLayout.getMessageLayout()
        messageLayout.setOnItemClickListener(object : MessageLayout.OnItemClickListener {

            override fun onMessageLongClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                messageLayout.showItemPopMenu(position, messageInfo, view)
            }

            override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {

            }
        })


        // When a message is recalled, its danmu is removed by the same ID passed to shootDanmu.
        // The handler is kept in a field so onDestroy can remove it.
        revokeHandler = object : MessageRevokedManager.MessageRevokeHandler {
            override fun handleInvoke(locator: TIMMessageLocator?) {
                danmuHolder.removeDanmu(locator?.msgID)
            }
        }
        MessageRevokedManager.getInstance().addHandler(revokeHandler)

        titleBarLayout.leftGroup.visibility = View.GONE
        titleBarLayout.middleTitle.visibility = View.GONE
        titleBarLayout.setRightCloseIcon(R.drawable.ic_close)
        titleBarLayout.rightCloseGroup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetDialog.dismiss()
            }
        })

        // The label and the controlDanmu argument follow the switch state: checked means true.
        titleBarLayout.switcher.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                titleBarLayout.setSwitchText("打开弹幕")
                controlDanmu(true)


            } else {
                titleBarLayout.setSwitchText("关闭弹幕")
                controlDanmu(false)
            }
        }
        titleBarLayout.rightGroup.visibility = View.GONE
        //disable input part
        inputLayout.disableAudioInput(true)
        inputLayout.disableEmojiInput(true)
        inputLayout.disableMoreInput(true)
        //点击返回，关闭弹窗
        bottomSheetDialog.setOnKeyListener { _, _, event ->
            if (null != event && event.keyCode == KeyEvent.KEYCODE_BACK) {
                bottomSheetDialog.dismiss()
            }
            // Returning false leaves the key event unconsumed. The action is not checked, so both
            // the press and the release of Back call dismiss.
            false
        }

    }

    /**
     * Does nothing in this class; subclasses override it to react to the danmu switch in the chat
     * title bar.
     */
    open fun controlDanmu(isOpen: Boolean) {
        //控制弹幕的开关

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first stops a scheduled re-login from calling loginOnIm after destruction;
        // the listeners are then removed from the SDK singletons.
        retryJob?.cancel()
        TIMManager.getInstance().removeMessageListener(messageListener)
        TUIKitImpl.removeIMEventListener(imEventListener)
        MessageRevokedManager.getInstance().removeHandler(revokeHandler)
    }

}
