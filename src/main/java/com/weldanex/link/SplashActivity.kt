/*
 * Acts as the launch screen that decides where the app goes next. It first shuts down any live
 * TRTC session. When opened from a link with the expected scheme and host and all four query
 * parameters, it posts a guest login request. A successful reply is stored and opens MainActivity
 * with the room id. Without a link, or when the login fails or the token has expired, it opens
 * LoginActivity or MainActivity depending on whether a login record is saved.
 */
package com.weldanex.link

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.net.OkHttpHelper
import com.weldanex.link.utils.KVUtils
import com.tencent.trtc.TRTCCloud

import okhttp3.Request
import okhttp3.Response

class SplashActivity : AppCompatActivity() {
    private val TAG = SplashActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // On the shared TRTC instance, stops screen capture, local audio and preview and leaves
        // the room before the layout is set, so each launch begins with no session left running.
        TRTCCloud.sharedInstance(this).stopScreenCapture()
        TRTCCloud.sharedInstance(this).stopLocalAudio()
        TRTCCloud.sharedInstance(this).stopLocalPreview()
        TRTCCloud.sharedInstance(this).exitRoom()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)
        val scheme = intent.scheme
        val uri = intent.data
        // A non-null data URI means the app was opened from a link. This branch moves on only
        // through guestLogin, so a link with another scheme or host, or with a missing parameter,
        // opens no further screen.
        if (uri != null) {
            Log.d(TAG, "检测到是url登录")
            val host: String? = uri.host
            Log.d(TAG, "scheme=" + scheme + "host--" + host)
            if (scheme == "medlink" && host == "live.meeting.example") {
                val roomid = uri.getQueryParameter("roomid")
                val username = uri.getQueryParameter("username")
                val realName = uri.getQueryParameter("realName")
                val appName = uri.getQueryParameter("appName")
                // All four parameters must be non-empty. For example, a link carrying only
                // roomid=1&username=a is ignored.
                if (!roomid.isNullOrEmpty() && !username.isNullOrEmpty() && !realName.isNullOrEmpty() && !appName.isNullOrEmpty()) {
                    Log.d(TAG, "roomid=" + roomid + "username--" + username + "realName" + realName + "appName" + appName)
                    guestLogin(roomid, username, realName, appName)
                }
            }
        } else {
            // A non-empty stored login JSON counts as signed in and leads to MainActivity. A
            // missing or empty value leads to LoginActivity.
            val userInfo = KVUtils.get().getString(Constraint.loginBeanKey, "")
            if (userInfo.isNullOrEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
        // Runs on every path, so the splash leaves the back stack. In the link branch this happens
        // before guestLogin's reply arrives, and the callbacks start the next activity afterwards.
        finish()
    }

    /**
     * Posts the link parameters to the guest login endpoint through OkHttpHelper. Which
     * BaseCallback override runs depends on the outcome of the request.
     */
    private fun guestLogin(meetingId: String, userName: String, realName: String, appName: String) {
        val params = HashMap<String, String>()
        params["roomid"] = meetingId
        params["username"] = userName
        params["realName"] = realName
        params["appName"] = appName
        OkHttpHelper.post(Constraint.guest_login, params,
                object : BaseCallback<LoginResponse>() {
                    override fun onRequestBefore(builder: Request.Builder) {
                        super.onRequestBefore(builder)
                    }

                    override fun onSuccess(response: Response, t: LoginResponse) {
                        super.onSuccess(response, t)
                        // Saves the reply as JSON under the same key that onCreate and
                        // handleErrorIntent read, so later launches without a link go straight to
                        // MainActivity.
                        KVUtils.get().putString(Constraint.loginBeanKey, Gson().toJson(t))
                        // The meeting_id extra passes the room id from the link on to
                        // MainActivity.
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java).putExtra("meeting_id", meetingId))
                    }

                    override fun onError(response: Response, code: Int) {
                        super.onError(response, code)
                        handleErrorIntent()
                    }

                    override fun onTokenExpire(response: Response, code: Int) {
                        super.onTokenExpire(response, code)
                        handleErrorIntent()
                    }
                })
    }

    /**
     * Uses the same routing as onCreate's no-link branch, so after a failed guest login a user
     * with a saved login still reaches MainActivity.
     */
    private fun handleErrorIntent() {
        val userInfo = KVUtils.get().getString(Constraint.loginBeanKey, "")
        if (userInfo.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }
}
