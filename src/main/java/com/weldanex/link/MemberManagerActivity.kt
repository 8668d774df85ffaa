/*
 * Lists the members of one meeting and lets the signed-in user change their role, name, work
 * place, microphone and camera, depending on that user's own role. The starting list and the
 * user's own record come from the launch intent and are refreshed from the meeting-detail endpoint
 * on each resume and on each new-user event. Each row is filtered and overlaid with live mic,
 * camera, role and name state from BaseApplication.meetingMemberMap before the adapter shows it.
 * Tapping a row fills the shared selectUser field and opens a bottom sheet whose actions post
 * either a member update or a control message to the server. Incoming EventBus messages update the
 * shared map, refilter the list or ask this user to turn their own mic or camera on.
 */
package com.weldanex.link

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.weldanex.link.adapter.MeetingMembersAdapter
import com.weldanex.link.bean.CodeResponse
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.bean.MeetingShowDetail
import com.weldanex.link.bean.MeetingUserEntity
import com.weldanex.link.bean.control.EventBusMic
import com.weldanex.link.bean.control.EventBusUser
import com.weldanex.link.bean.control.EventBusVideo
import com.weldanex.link.bean.control.NewUserNotify
import com.weldanex.link.bean.control.SysBean
import com.weldanex.link.bean.control.SysCtlMessage
import com.weldanex.link.bean.control.SysModifyMessage
import com.weldanex.link.dialog.DialogClickListener
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.net.OkHttpHelper
import com.weldanex.link.utils.KVUtils
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.IOException

class MemberManagerActivity : AppCompatActivity() {
    private var dialog: Dialog? = null
    private lateinit var mMemberAdapter: MeetingMembersAdapter
    private lateinit var currentUserId: String
    /**
     * Role codes compared against MeetingUserEntity.role; a higher number is a higher rank, with
     * Host above Admin above Member.
     */
    class RoleType {
        companion object {
            val Host = 3
            val Admin = 2
            val Member = 1
        }
    }
    /**
     * Holds the rows currently shown, already filtered by updateUserMedia, so a row position from
     * the adapter indexes straight into it. getMeetingDetail replaces it with a new list object.
     */
    private lateinit var memberList: MutableList<MeetingUserEntity>
    /**
     * The signed-in user's own entry, whose role decides which sheet actions checkMemberPermission
     * offers. It is replaced from the server only when the detail response carries my_info.
     */
    private lateinit var myUserInfo: MeetingUserEntity

    /**
     * Must run after setContentView, because it looks up the RecyclerView, and before anything
     * that uses the lateinit mMemberAdapter. The adapter starts empty and is filled through
     * setList.
     */
    fun setUpMemberViewList() {
        findViewById<RecyclerView>(R.id.trtc_member_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.trtc_member_list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mMemberAdapter = MeetingMembersAdapter(R.layout.member_item, mutableListOf(), this);
        findViewById<RecyclerView>(R.id.trtc_member_list).adapter = mMemberAdapter
    }

    private lateinit var meetingId: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventBus.getDefault().register(this)
        // All four extras are required, and a missing one throws here. The key "member_id" carries
        // the meeting id used in every request path.
        memberList= intent.getParcelableArrayListExtra<MeetingUserEntity>("member_list")!!
        myUserInfo = intent.getParcelableExtra("my_user_info")!!
        meetingId = intent.getStringExtra("member_id")!!
        currentUserId = intent.getStringExtra("current_user_id")!!
        setContentView(R.layout.member_manage_layout)
        setUpMemberViewList()
        // The order is fixed: the adapter must exist before the first setList, and initView sets a
        // click listener on that same adapter.
        updateUserMemberList(memberList)
        initView();
    }

    protected lateinit var bottomCtlView: View
    protected lateinit var bottomCtlDialog: BottomSheetDialog
    private lateinit var ctlAdmin: TextView
    private lateinit var ctlHost: TextView
    private lateinit var ctlVoice: TextView
    private lateinit var ctlCamera: TextView
    private lateinit var ctlNick: TextView
    private lateinit var ctlDiss: TextView
    /**
     * Builds the member-control bottom sheet once and reuses it for every tap; each tap only
     * relabels and shows or hides its rows. initSheetView has to run before registerSheetClick,
     * which sets listeners on the fields that it assigns.
     */
    private fun initView(){
        bottomCtlView = LayoutInflater.from(this).inflate(R.layout.member_control_item_layout, null)
        bottomCtlDialog = BottomSheetDialog(this)
        bottomCtlDialog.setContentView(bottomCtlView)
        initSheetView(bottomCtlView)
        registerSheetClick(bottomCtlView)
        findViewById<ImageView>(R.id.trtc_member_close).setOnClickListener(View.OnClickListener {
            this.finish()
        })
        mMemberAdapter.addChildClickViewIds(R.id.member_item_panel)
        // Every sheet action reads the tapped member from selectUser. If checkMemberPermission
        // returns false, nothing opens and the tap has no visible effect.
        mMemberAdapter.setOnItemChildClickListener { adapter, view, position ->
            selectUser = memberList[position]
            Log.d("MemberManagerActitivy", Gson().toJson(selectUser))
            Log.d("MemberManagerActitivy", "数据源" + Gson().toJson(BaseApplication.meetingMemberMap))
           if (checkMemberPermission()) showCtlSheet()
        }
    }
    /**
     * Set on each row tap and read by every sheet and dialog action, so those actions always work
     * on the last row tapped.
     */
    private lateinit var selectUser: MeetingUserEntity

    /**
     * Another participant joined, so the whole member list and this user's own record are fetched
     * again.
     */
    @Subscribe
    fun onNewUserEnter(notify: NewUserNotify) {
        getMeetingDetail()
    }
    private fun showCtlSheet() {
        val behavior = bottomCtlDialog.behavior
        bottomCtlDialog.show()
        // Peek height is two thirds of the screen, computed with integer division: a 1920 px
        // screen gives 1920 / 3 = 640, times 2 = 1280 px, and a 1000 px screen gives 333 × 2 = 666
        // px.
        behavior.peekHeight = ScreenUtil.getScreenHeight(this) / 3 * 2
    }

    private fun initSheetView(view: View) {
        ctlAdmin = view.findViewById(R.id.member_ctl_admin);
        ctlHost = view.findViewById(R.id.member_ctl_host);
        ctlVoice = view.findViewById(R.id.member_ctl_voice);
        ctlCamera = view.findViewById(R.id.member_ctl_camera);
        ctlNick = view.findViewById(R.id.member_ctl_modify_nick);
        ctlDiss = view.findViewById(R.id.member_ctl_diss);
    }

    /**
     * Decides whether the sheet may open for selectUser and configures its rows as a side effect.
     * The nickname, voice and camera rows are made visible first, and each role branch then hides
     * or relabels the admin and host rows. Voice and camera labels follow the selected member's
     * isMicOn and isCameraOn.
     */
    private fun checkMemberPermission(): Boolean {
        ctlNick.visibility = View.VISIBLE
        ctlVoice.visibility = View.VISIBLE
        ctlCamera.visibility = View.VISIBLE
        // A viewer role outside the three codes matches no branch and falls through to return
        // false, so no sheet opens.
        when (myUserInfo.role) {
            RoleType.Host -> {
                // A host tapping their own row cannot change their own role, so both role rows are
                // hidden. For any other member, the admin row's label switches between adding and
                // removing the admin role.
                if (selectUser.user_id == myUserInfo.user_id) {
                    ctlAdmin.visibility = View.GONE
                    ctlHost.visibility = View.GONE;
                } else {
                    ctlAdmin.visibility = View.VISIBLE
                    ctlHost.visibility = View.VISIBLE;
                    if (selectUser.role == RoleType.Admin) {
                        ctlAdmin.text = "取消设为管理员"
                    } else {
                        ctlAdmin.text = "设为管理员"
                    }
                }
                if (selectUser.isMicOn) {
                    ctlVoice.text = "关闭声音"
                } else {
                    ctlVoice.text = "提醒打开声音"
                }
                if (selectUser.isCameraOn) {
                    ctlCamera.text = "关闭摄像头"
                } else {
                    ctlCamera.text = "打开摄像头"
                }
                return true
            }
            RoleType.Admin -> {

                // An admin gets no sheet at all for the host.
                if (RoleType.Host == selectUser.role) {
                    return false
                }
                // An admin cannot change another admin's role, including their own, so both role
                // rows are hidden. For a plain member, only the set-as-admin row is shown.
                if (RoleType.Admin == selectUser.role) {
                    ctlHost.visibility = View.GONE
                    ctlAdmin.visibility = View.GONE
                } else {
                    ctlHost.visibility = View.GONE
                    ctlAdmin.visibility = View.VISIBLE
                }

                if (selectUser.isMicOn) {
                    ctlVoice.text = "关闭声音"
                } else {
                    ctlVoice.text = "提醒打开声音"
                }
                if (selectUser.isCameraOn) {
                    ctlCamera.text = "关闭摄像头"
                } else {
                    ctlCamera.text = "打开摄像头"
                }
                // The label is set after the visibility checks above; it is seen only when the
                // target is a plain member, because the row is hidden in the other Admin case.
                ctlAdmin.text = "设为管理员"
                return true
            }
            // A plain member gets a sheet only for their own row, with both role rows hidden. A
            // tap on anyone else's row falls to return false.
            RoleType.Member -> {
                if (selectUser.user_id == myUserInfo.user_id) {
                    ctlHost.visibility = View.GONE
                    ctlAdmin.visibility = View.GONE
                    if (selectUser.isMicOn) {
                        ctlVoice.text = "关闭声音"
                    } else {
                        ctlVoice.text = "提醒打开声音"
                    }
                    if (selectUser.isCameraOn) {
                        ctlCamera.text = "关闭摄像头"
                    } else {
                        ctlCamera.text = "打开摄像头"
                    }
                    return true
                }
            }
        }
        return false;
    }

    /**
     * Each action works on the current selectUser and closes the sheet without waiting for the
     * server's reply.
     */
    private fun registerSheetClick(view: View) {
        // Toggles between Admin and Member. The role is changed on the local selectUser object
        // before the request is sent, so the row reflects it whatever the server answers.
        ctlAdmin.setOnClickListener(View.OnClickListener {
            if (RoleType.Admin == selectUser.role) {
                selectUser.setRole(RoleType.Member)
            } else {
                selectUser.setRole(RoleType.Admin)
            }
            modifyMemberInfo(selectUser);
            bottomCtlDialog.dismiss();
        });
        // Only a host is shown this row for another member. The selected member's role is set to
        // Host on the local object and sent to the server.
        ctlHost.setOnClickListener(View.OnClickListener {
            selectUser.setRole(RoleType.Host)
            modifyMemberInfo(selectUser)
            bottomCtlDialog.dismiss()
        });
        // controlUserMedia picks "on" or "off" from the member's tracked state in
        // meetingMemberMap, not from the sheet's label.
        ctlVoice.setOnClickListener(View.OnClickListener {
            controlUserMedia(SysCtlMessage.MsgType.changeOneMic)
            bottomCtlDialog.dismiss()
        });
        ctlCamera.setOnClickListener(View.OnClickListener {
            controlUserMedia(SysCtlMessage.MsgType.changeOneVideo)
            bottomCtlDialog.dismiss()
        });
        // The edit dialog changes selectUser and sends modifyMemberInfo itself when confirmed.
        ctlNick.setOnClickListener(View.OnClickListener {
            bottomCtlDialog.dismiss()
            showModifyDialog()
            bottomCtlDialog.dismiss()
        });
        // Closes the sheet without sending anything.
        ctlDiss.setOnClickListener(View.OnClickListener {
            bottomCtlDialog.dismiss();
        })
    }


    /**
     * Builds a control message that flips one member's mic or camera. The action is "off" only
     * when the tracked entry shows that device as on; otherwise it is "on". For example, a target
     * whose tracked isMicOn is true gets "off" for changeOneMic, while a target missing from the
     * map always gets "on".
     */
    private fun controlUserMedia(type: Int) {
        val sysCtlMessage = SysCtlMessage()
        val userEntity: MeetingUserEntity? = BaseApplication.meetingMemberMap[selectUser.user_id.toString()]
        var action = "on"
        if (userEntity != null) {
            if (type == SysCtlMessage.MsgType.changeOneMic) {
                if (userEntity.isMicOn) {
                    action = "off"
                }
            } else if (type == SysCtlMessage.MsgType.changeOneVideo) {
                if (userEntity.isCameraOn) {
                    action = "off"
                }
            }
        }

        sysCtlMessage.msgtype = type
        sysCtlMessage.action = action
        // Receiver and sender are user ids as strings. getMediaChange on the receiving side
        // matches the receiver against its own user id, or against "all".
        sysCtlMessage.reciver = selectUser.user_id.toString()
        sysCtlMessage.sender = myUserInfo.user_id.toString()
        val sysMessage = SysBean()
        sysMessage.meeting_id = meetingId
        sysMessage.content = sysCtlMessage
        sendSysCtlMsg(sysMessage)
    }

    /**
     * Sends the member's current role, name and work place, so callers change selectUser first and
     * then call this. meeting_user_id is the entity's id field, not its user_id.
     */
    private fun modifyMemberInfo(userEntity: MeetingUserEntity) {
        val requestBody = java.util.HashMap<String, String>()
        requestBody["meeting_id"] = userEntity.meeting_id
        requestBody["meeting_user_id"] = userEntity.id.toString()
        requestBody["role"] = userEntity.role.toString()
        requestBody["name"] = userEntity.name
        requestBody["work_place"] = userEntity.work_place
        Log.e("modify", Gson().toJson(requestBody))
        // The meeting id is appended as the last path segment of the configured endpoint. The same
        // URL pattern is used by sendSysCtlMsg and getMeetingDetail.
        val url = Constraint.modify_member.toHttpUrlOrNull()
        val urlBuilder: HttpUrl.Builder? = url?.newBuilder()
        urlBuilder?.addPathSegment(meetingId)
        OkHttpHelper.post(urlBuilder.toString(), requestBody, object : BaseCallback<CodeResponse>() {
            override fun onSuccess(response: Response, t: Any) {
                super.onSuccess(response, t)
                val codeResponse: CodeResponse = t as CodeResponse
                // Only status_code 200 in the body counts as success; any other value shows the
                // server's message as a toast.
                if (200 == codeResponse.status_code) {
                    ToastUtil.toastShortMessage("操作成功")
                } else {
                    ToastUtil.toastShortMessage(codeResponse.message)
                }
            }

            override fun onFailure(request: Request, e: IOException) {
                super.onFailure(request, e)
            }

            override fun onError(response: Response, errorStatus: Int) {
                super.onError(response, errorStatus)
            }

            // An expired token clears the stored login and restarts the app at the login screen in
            // a fresh task, discarding this screen's back stack.
            override fun onTokenExpire(response: Response, errorStatus: Int) {
                super.onTokenExpire(response, errorStatus)
                KVUtils.get().remove(Constraint.loginBeanKey)
                val intent = Intent(this@MemberManagerActivity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

            override fun onRequestBefore(request: Request.Builder) {
                super.onRequestBefore(request)
                // The bearer token is read from the stored login JSON on every request, so a new
                // login takes effect without restarting this screen. With the login removed no
                // token is sent, and the server answers 401.
                val loginBeanString: String = KVUtils.get().getString(Constraint.loginBeanKey, "")
                val response: LoginResponse? = Gson().fromJson(loginBeanString, LoginResponse::class.java)
                if (response != null) request.addHeader("Authorization", "Bearer " + response.getData().getToken())
            }
        })
    }

    /**
     * Another part of the app reports a change in user state. The current list is refiltered from
     * meetingMemberMap without a network call.
     */
    @Subscribe
    fun onUserStateChange(eventUser: EventBusUser) {
        mMemberAdapter.setList(updateUserMedia(memberList))
    }
    /**
     * Posts a control message to the meeting's system-control endpoint, with the content
     * serialised as JSON.
     */
    private fun sendSysCtlMsg(sysBean: SysBean) {
        val requestBody = java.util.HashMap<String, String>()
        requestBody["meeting_id"] = sysBean.meeting_id
        requestBody["content"] = Gson().toJson(sysBean.content)
        // is_public is added only when a user targets themselves; otherwise the field is left out
        // of the request.
        if (sysBean.content.sender == sysBean.content.reciver) {
            requestBody["is_public"] = "1"
        }
        val url = Constraint.sys_control.toHttpUrlOrNull()
        val urlBuilder: HttpUrl.Builder? = url?.newBuilder()
        urlBuilder?.addPathSegment(meetingId)
        OkHttpHelper.post(urlBuilder.toString(), requestBody, object : BaseCallback<CodeResponse>() {
            override fun onSuccess(response: Response, t: Any) {
                super.onSuccess(response, t)
                val codeResponse: CodeResponse = t as CodeResponse
                if (200 == codeResponse.status_code) {
                    ToastUtil.toastShortMessage("操作成功")
                } else {
                    ToastUtil.toastShortMessage(codeResponse.message)
                }
            }

            override fun onFailure(request: Request, e: IOException) {
                super.onFailure(request, e)
            }

            override fun onTokenExpire(response: Response, errorStatus: Int) {
                super.onTokenExpire(response, errorStatus)
                KVUtils.get().remove(Constraint.loginBeanKey)
                val intent = Intent(this@MemberManagerActivity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

            override fun onRequestBefore(request: Request.Builder) {
                super.onRequestBefore(request)
                val loginBeanString: String = KVUtils.get().getString(Constraint.loginBeanKey, "")
                val response: LoginResponse? = Gson().fromJson(loginBeanString, LoginResponse::class.java)
                if (response != null) request.addHeader("Authorization", "Bearer " + response.getData().getToken())
            }
        })
    }
    /**
     * Opens a name and work-place editor prefilled from selectUser. Confirming writes both fields
     * into selectUser and sends them, even when they are unchanged.
     */
    private fun showModifyDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_layout, null)
        builder.setView(view)
        val etName: EditText = view.findViewById(R.id.dialog_edit_name)
        val etWorkPlace: EditText = view.findViewById(R.id.dialog_edit_workplace)
        val btnCancel: Button = view.findViewById(R.id.dialog_cancel)
        val btnConfirm: Button = view.findViewById(R.id.dialog_confirm)
        etName.setText(selectUser.name)
        etWorkPlace.setText(selectUser.work_place)
        builder.create()
        val editDialog = builder.show()
        btnCancel.setOnClickListener(View.OnClickListener { v -> editDialog.dismiss() })
        btnConfirm.setOnClickListener(View.OnClickListener { v ->
            val workPlace = etWorkPlace.text
            val nick = etName.text
            selectUser.setWork_place(workPlace.toString())
            selectUser.setName(nick.toString())
            modifyMemberInfo(selectUser)
            editDialog.dismiss()
        })
    }

    /**
     * Runs on the first start as well as on returning, so the list from the intent is shown first
     * and then replaced by the server's copy.
     */
    override fun onResume() {
        super.onResume()
        getMeetingDetail()
    }

    //////////////// 刷新数据 ///////////////
    private fun updateUserMedia(memberList: MutableList<MeetingUserEntity>): MutableList<MeetingUserEntity> {
        // Keeps only members that have an entry in meetingMemberMap and whose stream_status is not
        // 1. Each kept member gets camera, mic, role and name copied from that tracked entry. For
        // example, [A tracked, B untracked, C tracked with stream_status 1] becomes [A]. The list
        // passed in is cleared and refilled in place and then returned, so the caller's reference
        // keeps matching the rows shown.
        val coverList: MutableList<MeetingUserEntity> = java.util.ArrayList()
        for (userEntity in memberList) {
            if (BaseApplication.meetingMemberMap[userEntity.user_id.toString()] == null) {
                continue
            }
            if (userEntity.stream_status == 1) {
                continue
            }
            val trackedInfo: MeetingUserEntity = BaseApplication.meetingMemberMap[userEntity.user_id.toString()]!!
            userEntity.isCameraOn = trackedInfo.isCameraOn
            userEntity.isMicOn = trackedInfo.isMicOn
            userEntity.role = trackedInfo.role
            userEntity.name= trackedInfo.name

            coverList.add(userEntity)
        }
        memberList.clear()
        memberList.addAll(coverList)
        return memberList
    }

    /**
     * Every refresh path goes through here, so the adapter only ever receives the filtered and
     * overlaid list.
     */
    private fun updateUserMemberList(memberList: MutableList<MeetingUserEntity>) {
        mMemberAdapter.setList(updateUserMedia(memberList))
    }

    /**
     * Fetches the meeting detail and replaces both the member list and, when it is present, this
     * user's own record. The request has no failure override here, so the screen keeps its current
     * list if the request fails.
     */
    private fun getMeetingDetail() {
        val url = Constraint.meeting_detail.toHttpUrlOrNull()
        val urlBuilder: HttpUrl.Builder? = url?.newBuilder()
        urlBuilder?.addPathSegment(meetingId)
        OkHttpHelper.get(urlBuilder.toString(), object : BaseCallback<MeetingShowDetail>() {
            override fun onSuccess(response: Response, t: Any) {
                super.onSuccess(response, t)
                val meetingShow: MeetingShowDetail = t as MeetingShowDetail
                memberList = meetingShow.data.meeting_users
                // myUserInfo, which the permission checks use, is replaced only when my_info is
                // present; the new list is refiltered either way, since taps index it.
                if (meetingShow.data.my_info != null) {
                    myUserInfo = meetingShow.data.my_info
                }
                updateUserMemberList(memberList)

            }

            override fun onRequestBefore(request: Request.Builder) {
                super.onRequestBefore(request)
                val loginBeanString: String = KVUtils.get().getString(Constraint.loginBeanKey, "")
                val response: LoginResponse? = Gson().fromJson(loginBeanString, LoginResponse::class.java)
                if (response != null) request.addHeader("Authorization", "Bearer " + response.getData().getToken())
            }

            override fun onTokenExpire(response: Response, errorStatus: Int) {
                super.onTokenExpire(response, errorStatus)
                KVUtils.get().remove(Constraint.loginBeanKey)
                val intent = Intent(this@MemberManagerActivity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })
    }

    /////////////// 消息处理
    @Subscribe
    fun getSysModifyMessage(sysModifyMessage: SysModifyMessage) {
        // The action field carries a whole member entity as JSON. Its mic and camera flags are
        // taken from the existing map entry before that entry is replaced, so the user must
        // already be tracked or the !! throws.
        val userEntity: MeetingUserEntity? = Gson().fromJson<MeetingUserEntity>(sysModifyMessage.action, MeetingUserEntity::class.java)
        userEntity!!.setCameraOn(BaseApplication.meetingMemberMap[userEntity.user_id.toString()]!!.isCameraOn)
        userEntity.setMicOn(BaseApplication.meetingMemberMap[userEntity.user_id.toString()]!!.isMicOn)
        BaseApplication.meetingMemberMap.put(userEntity.user_id.toString(), userEntity)
        // Refilters the list with the new role and name from the map, which updateUserMedia copies
        // onto the shown rows.
        updateUserMemberList(memberList)
    }

    /**
     * Handles control messages meant for this user or for everyone. The receiver is lowercased
     * only for the "all" check; the comparison with this user's id uses the original string.
     */
    @Subscribe
    fun getMediaChange(sysCtlMessage: SysCtlMessage) {
        val receiver: String = sysCtlMessage.reciver.lowercase()
        val CTL_ALL = "all"
        if (CTL_ALL == receiver) {

        } else {
            if (myUserInfo.user_id.toString() != sysCtlMessage.reciver) {
                return
            }
        }
        // Turning a device off is applied at once. Turning it on first asks this user through a
        // confirm dialog, and nothing changes if they cancel.
        if (SysCtlMessage.MsgType.changeOneMic == sysCtlMessage.msgtype) {
            if ("on" != sysCtlMessage.action) {
                val eventBusMic = EventBusMic()
                // On this path the action is not "on", so the posted state is off. Only this
                // user's entry in the map is updated before the list is refiltered.
                eventBusMic.setMicOn("on" == sysCtlMessage.action)
                EventBus.getDefault().post(eventBusMic)
                val userEntity: MeetingUserEntity? = BaseApplication.meetingMemberMap[myUserInfo.user_id.toString()]
                userEntity?.setMicOn(eventBusMic.isMicOn)
                updateUserMemberList(memberList)
            } else {
                this.showConfirmDialog("主持人邀请您打开声音", object : DialogClickListener {
                    override fun onConfirmClick(dialog: Dialog?) {
                        val eventBusMic = EventBusMic()
                        // This runs only after the user confirms, when the action is "on", so the
                        // mic is switched on.
                        eventBusMic.setMicOn("on" == sysCtlMessage.action)
                        EventBus.getDefault().post(eventBusMic)
                        val userEntity: MeetingUserEntity? = BaseApplication.meetingMemberMap[myUserInfo.user_id.toString()]
                        userEntity?.setMicOn(eventBusMic.isMicOn)
                        updateUserMemberList(memberList)
                        dialog?.dismiss()
                    }

                    override fun onCancelClick(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
            }
        } else if (SysCtlMessage.MsgType.changeOneVideo == sysCtlMessage.msgtype) {
            if ("on" != sysCtlMessage.action) {
                val eventBusVideo = EventBusVideo()
                eventBusVideo.setVideoOn("on" == sysCtlMessage.action)
                EventBus.getDefault().post(eventBusVideo)
                val userEntity: MeetingUserEntity? = BaseApplication.meetingMemberMap[myUserInfo.user_id.toString()]
                userEntity?.setCameraOn(eventBusVideo.isVideoOn)
                updateUserMemberList(memberList)
            } else {
                this.showConfirmDialog("主持人邀请您打开摄像头", object : DialogClickListener {
                    override fun onConfirmClick(dialog: Dialog?) {
                        val eventBusVideo = EventBusVideo()
                        // Confirmed video invitation: the action is "on", so the camera is
                        // switched on, and the user's tracked entry and the list follow.
                        eventBusVideo.setVideoOn("on" == sysCtlMessage.action)
                        EventBus.getDefault().post(eventBusVideo)
                        val userEntity: MeetingUserEntity? = BaseApplication.meetingMemberMap[myUserInfo.user_id.toString()]
                        userEntity?.setCameraOn(eventBusVideo.isVideoOn)
                        updateUserMemberList(memberList)
                        dialog?.dismiss()
                    }

                    override fun onCancelClick(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
            }
        } else if (SysCtlMessage.MsgType.shareScreen == sysCtlMessage.msgtype) {
            // Screen-share messages from this user are ignored. Otherwise the sender's tracked
            // entry gets stream type 1 when the action contains "on" and 0 when it does not.
            if (sysCtlMessage.sender == myUserInfo.user_id.toString()) {
                return
            }
            val disMember: MeetingUserEntity? = BaseApplication.meetingMemberMap[sysCtlMessage.sender]
            if (sysCtlMessage.action.contains("on")) {
                disMember?.setStreamType(1)
            } else {
                disMember?.setStreamType(0)
            }
            // Result code 999 is returned to whichever screen launched this one.
            setResult(999)
        } else if (SysCtlMessage.MsgType.changeRole == sysCtlMessage.msgtype) {
            when (myUserInfo.role) {

            }
        }
    }
    /**
     * Only one confirm dialog is kept, in the dialog field; a new request dismisses the one
     * already showing. Each button calls the listener with that dialog and then dismisses it.
     */
    protected fun showConfirmDialog(tip: String, listener: DialogClickListener) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null)
        dialog = android.app.AlertDialog.Builder(this).setView(view).create()
        val tvTipContent: TextView = view.findViewById<TextView>(R.id.dialog_content)
        tvTipContent.text = tip
        val btnConfirm = view.findViewById<Button>(R.id.dialog_confirm)
        btnConfirm.setOnClickListener(View.OnClickListener {
            listener.onConfirmClick(dialog)
            if (dialog != null) {
                dialog!!.dismiss()
            }
        })
        view.findViewById<View>(R.id.dialog_cancel).setOnClickListener(View.OnClickListener {
            listener.onCancelClick(dialog)
            if (dialog != null) {
                dialog!!.dismiss()
            }
        })
        dialog?.show()
    }
    /**
     * Unregisters from EventBus so no more events reach this finished screen, and lets the screen
     * turn off again.
     */
    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventBus.getDefault().unregister(this);
    }
}
