/*
 * Offers the ways out of a meeting in a dialog: leave, end the meeting, or cancel, where the end
 * option is hidden when the role is Member. Leaving tears down the shared TRTCCloud instance,
 * clears the app-wide member map and finishes the host activity. Ending asks for confirmation in
 * an AlertDialog first. It then posts to the end-meeting endpoint with the stored bearer token. On
 * success it leaves in the same way, on error it only closes the dialog, and on an expired token
 * it drops the stored login and starts LoginActivity. The meeting_id and role arguments must be
 * set before the view is created.
 */
package com.weldanex.link

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.bean.MeetingDetailEntity
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.net.OkHttpHelper
import com.weldanex.link.utils.KVUtils
import com.tencent.trtc.TRTCCloud

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

class ExitOptionDialog(private val hostActivity: AppCompatActivity) : DialogFragment() {
    private var role: Int = 0
    private lateinit var meetingId: String
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature has to be requested before the window gets its content, which is
        // why it is set here rather than after inflation.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Touching outside the dialog does not close it, so the user must pick one of the options.
        dialog!!.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.layout_exit_meeting_option, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is missing, toString turns the null into the text "null" rather than
        // failing.
        meetingId = arguments?.getString("meeting_id").toString()
        // The non-null assertion throws if the dialog is shown without an arguments bundle.
        role = arguments!!.getInt("role")
        KVUtils.get().getString(Constraint.loginBeanKey, "")
        val endMeeting = view.findViewById<RadioButton>(R.id.option_end_meeting)
        if (role == MemberManagerActivity.RoleType.Member) {
            endMeeting.visibility = View.GONE
        } else {
            endMeeting.visibility = View.VISIBLE
        }
        val radioGroup = view.findViewById<RadioGroup>(R.id.option_radio_group)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
        };
        val exit = view.findViewById<RadioButton>(R.id.option_exit_meeting)
        exit.setOnClickListener {
            exitMeeting()
        }
        endMeeting.setOnClickListener {
            endMeeting()
        }
        val cancel = view.findViewById<RadioButton>(R.id.option_cancel)
        cancel.setOnClickListener {
            dismiss()
        }
    }

    private fun endMeeting() {
        val builder = AlertDialog.Builder(hostActivity)
        val contentView =
            LayoutInflater.from(hostActivity).inflate(R.layout.layout_warn_meeting_option, null)
        builder.setView(contentView)
        val cancel = contentView.findViewById<Button>(R.id.warn_cancel)
        val exitMeeting = contentView.findViewById<Button>(R.id.warn_exit)
        // The dialog returned by show is the one that both buttons dismiss.
        val dialog = builder.show()
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        exitMeeting.setOnClickListener {
            // The confirmation closes whether or not the request succeeds; the result is handled
            // in the callback of requestEndMeeting.
            requestEndMeeting()
            dialog.dismiss()
        }
    }

    private fun requestEndMeeting() {
        // If the base URL cannot be parsed, the builder is null and the request is posted to the
        // text "null".
        val url = Constraint.end_meeting.toHttpUrlOrNull()?.newBuilder()
        // OkHttp encodes the id and replaces the empty segment left by the trailing slash; with id
        // 42 the path ends in /api/meeting/end/42.
        url?.addPathSegment(meetingId)
        val params = mutableMapOf<String, String>()
        OkHttpHelper.post(
            url.toString(),
            params,
            object : BaseCallback<MeetingDetailEntity>() {
                override fun onSuccess(response: Response, t: MeetingDetailEntity) {
                    super.onSuccess(response, t)
                    exitMeeting()
                }

                override fun onError(response: Response, code: Int) {
                    super.onError(response, code)
                    dismiss()
                }

                override fun onTokenExpire(response: Response, code: Int) {
                    super.onTokenExpire(response, code)
                    KVUtils.get().remove(Constraint.loginBeanKey)
                    val intent =
                        Intent(hostActivity, LoginActivity::class.java)
                    // Together these flags clear the task, so the login screen becomes the only
                    // activity and the meeting screens cannot be reached with the back key.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }

                // The bearer token is added to every request, read again from the stored login
                // record at the time the request is built.
                override fun onRequestBefore(builder: Request.Builder) {
                    super.onRequestBefore(builder)
                    val loginBeanJson =
                        KVUtils.get().getString(Constraint.loginBeanKey, "")
                    val loginBean: LoginResponse =
                        Gson().fromJson(loginBeanJson, LoginResponse::class.java)
                    builder.addHeader("Authorization", "Bearer " + loginBean.data.token)
                }
            }
        )
    }

    /**
     * Capture, audio and preview are stopped before the room is left. The listener is then removed
     * so no further callbacks reach this meeting, and only after that is the shared instance
     * destroyed.
     */
    private fun exitMeeting() {
        TRTCCloud.sharedInstance(hostActivity).stopScreenCapture()
        TRTCCloud.sharedInstance(hostActivity).stopLocalAudio()
        TRTCCloud.sharedInstance(hostActivity).stopLocalPreview()
        TRTCCloud.sharedInstance(hostActivity).exitRoom()
        if (TRTCCloud.sharedInstance(hostActivity) != null) {
            TRTCCloud.sharedInstance(hostActivity).setListener(null)
        }
        TRTCCloud.destroySharedInstance()
        hostActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The member map is shared through BaseApplication, so it is cleared here to make the next
        // meeting start empty.
        BaseApplication.meetingMemberMap.clear()
        dismiss()
        // The dialog is dismissed before the host activity is finished.
        hostActivity.finish()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
