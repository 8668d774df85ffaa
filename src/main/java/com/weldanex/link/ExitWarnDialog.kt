/*
 * Shows a dialog built from the privacy layout whose text links open PrivacyActivity on one of two
 * tabs, and whose agree and disagree buttons both just dismiss it. onCreateView removes the title
 * and blocks outside taps, then onViewCreated builds the styled, clickable text and wires the
 * buttons. The Activity passed to the constructor is the context for every Intent built here. A
 * private request routine posts to the end-meeting URL, adds a bearer token read from the stored
 * login bean, and on token expiry clears that bean and restarts at LoginActivity in a new task.
 */
package com.weldanex.link

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.bean.MeetingDetailEntity
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.net.OkHttpHelper
import com.weldanex.link.utils.KVUtils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

class ExitWarnDialog(private val hostActivity: Activity) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog!!.window
        // The title feature has to be requested before the dialog's content view is set, so it is
        // done here while the view is still being created.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCanceledOnTouchOutside(false)
        // Inflated with a null parent, so layout_* attributes on the layout's root are not
        // applied.
        return inflater.inflate(R.layout.layout_user_privacy, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clickPrivacy = view.findViewById<TextView>(R.id.privacy_detail)
        // The text is 17 characters. Index 8 up to 12 (exclusive) is the four-character "服务协议"
        // (service agreement), and 13 up to 17 is "隐私政策" (privacy policy). Index 12 is the "和"
        // between them, which stays unstyled.
        val spannableString = SpannableString("请仔细阅读完整版服务协议和隐私政策")
        val span1 = ForegroundColorSpan(resources.getColor(R.color.color_4A90E2))
        val span2 = ForegroundColorSpan(resources.getColor(R.color.color_4A90E2))
        spannableString.setSpan(span1, 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(span2, 13, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 13, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Both click spans share this one Intent. Each click overwrites the "tab" extra just
        // before starting, so the first link always opens tab 0 and the second tab 1.
        val intent = Intent(hostActivity, PrivacyActivity::class.java)
        spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    intent.putExtra("tab",0)
                    startActivity(intent)
                }
                // The superclass applies the default link colour and underline, and then the
                // colour is forced back to the same blue as the ForegroundColorSpan.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.color_4A90E2)
                }
            }, 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    intent.putExtra("tab",1)
                    startActivity(intent)
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.color_4A90E2)
                }
            }, 13, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Without LinkMovementMethod, the TextView does not deliver touches to
        // ClickableSpan.onClick.
        clickPrivacy.movementMethod = LinkMovementMethod.getInstance()
        clickPrivacy.text = spannableString
        view.findViewById<View>(R.id.privacy_disagree).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.privacy_agree).setOnClickListener { dismiss() }
    }
    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Posts an empty parameter map to Constraint.end_meeting and handles the reply through
     * BaseCallback hooks. Only the token-expiry and pre-request hooks add behaviour of their own.
     */
    private fun endMeeting() {
        val url = Constraint.end_meeting.toHttpUrlOrNull()
        val builder = url?.newBuilder()
        OkHttpHelper.post(builder.toString(), mutableMapOf<String, Any?>(), object : BaseCallback<MeetingDetailEntity>(){
            override fun onSuccess(response: Response, t: MeetingDetailEntity) {
                super.onSuccess(response, t)
            }

            override fun onError(response: Response, code: Int) {
                super.onError(response, code)
            }

            override fun onTokenExpire(response: Response, code: Int) {
                super.onTokenExpire(response, code)
                KVUtils.get().remove(Constraint.loginBeanKey)
                val intent =
                    Intent(hostActivity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK discards the current task, so Back from the
                // login screen does not return to the screens behind it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

            override fun onRequestBefore(builder: Request.Builder) {
                super.onRequestBefore(builder)
                // The login response is kept as a JSON string under Constraint.loginBeanKey. Its
                // data.token becomes the Authorization header on every request this callback
                // sends.
                val loginBean = KVUtils.get().getString(Constraint.loginBeanKey, "")
                val loginResponse = Gson().fromJson(loginBean,LoginResponse::class.java)
                val data = loginResponse.data
                builder.addHeader("Authorization", "Bearer " + data.token)
            }
        })

    }
}
