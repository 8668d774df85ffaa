/*
 * Two click handlers drive sign-in. Each checks that its fields are filled, then posts a form
 * through OkHttpHelper, whose callbacks run on the main thread and so can toast and start
 * activities directly. Only the login reply is kept: it is stored before the next screen opens, so
 * that screen can read it. Error replies of both requests go through toastError.
 */
package com.weldanex.link

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.weldanex.link.bean.CodeResponse
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.net.OkHttpHelper
import com.weldanex.link.utils.KVUtils
import okhttp3.Response

/**
 * Phone sign-in: shows the privacy consent, asks the server for an SMS code, signs in with phone
 * and code, saves the login under Constraint.loginBeanKey and opens MainActivity.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        ExitWarnDialog(this).show(supportFragmentManager, "privacy")
        val phone = findViewById<EditText>(R.id.login_phone)
        val code = findViewById<EditText>(R.id.login_code)
        findViewById<Button>(R.id.login_send_code).setOnClickListener {
            if (phone.text.isEmpty()) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            OkHttpHelper.post(Constraint.phone_code, mapOf("phone" to phone.text.toString()), object : BaseCallback<CodeResponse>() {
                override fun onSuccess(response: Response, t: CodeResponse) {
                    toast("验证码已发送")
                }

                // Only non-2xx replies other than 401 arrive here. A 401 goes to onTokenExpire and
                // a transport failure to onFailure, and both keep BaseCallback's empty defaults in
                // these callbacks.
                override fun onError(response: Response, code: Int) {
                    toastError(response)
                }
            })
        }
        findViewById<Button>(R.id.login_submit).setOnClickListener {
            if (phone.text.isEmpty() || code.text.isEmpty()) {
                toast("请输入手机号和验证码")
                return@setOnClickListener
            }
            val params = mapOf("phone" to phone.text.toString(), "code" to code.text.toString())
            OkHttpHelper.post(Constraint.phone_login, params, object : BaseCallback<LoginResponse>() {
                override fun onSuccess(response: Response, t: LoginResponse) {
                    // The stored value is the parsed LoginResponse serialised again by Gson, so
                    // only the fields that class declares are kept.
                    KVUtils.get().putString(Constraint.loginBeanKey, Gson().toJson(t))
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    // finish removes the sign-in screen, so Back from MainActivity does not return
                    // here.
                    finish()
                }

                override fun onError(response: Response, code: Int) {
                    toastError(response)
                }
            })
        }
    }

    /** Shows the server's message from an error reply, or a plain one when it has none. */
    private fun toastError(response: Response) {
        val message = try {
            // The body is readable again because OkHttpHelper replaced it with an in-memory copy.
            // A missing body gives a null string, for which Gson returns null and the fallback
            // text is used.
            Gson().fromJson(response.body?.string(), CodeResponse::class.java)?.message
        } catch (e: RuntimeException) {
            null
        }
        // For example, a 500 reply whose body is not JSON throws inside the try, and 请求失败（500） is
        // shown.
        toast(message ?: "请求失败（${response.code}）")
    }

    private fun toast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
