/*
 * Shows the signed-in user's phone number and avatar, read from the login JSON that KVUtils
 * stores, and wires the log-out and user-agreement entries. Binding happens in onViewCreated, so
 * requireView is valid throughout initView. Logging out asks for confirmation in a custom
 * AlertDialog. Confirming deletes the stored login and restarts at LoginActivity with the back
 * stack cleared. The agreement entry opens PrivacyActivity.
 */
package com.weldanex.link

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.utils.KVUtils

class MineFragment : Fragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return LayoutInflater.from(context).inflate(R.layout.mine_tab_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run here, not in onCreateView, because requireView only returns a view
        // once onCreateView has returned.
        initView()
    }

    private fun initView() {
        // 我的
        val loginRes = KVUtils.get().getString(Constraint.loginBeanKey, "")
        // The !! throws NullPointerException whenever Gson yields null, for example when no login
        // JSON is stored under the key.
        val loginResponse = Gson().fromJson<LoginResponse>(loginRes, LoginResponse::class.java)!!
        requireView().findViewById<TextView>(R.id.user_name).text = loginResponse.meta.user.phone
        // The avatar is loaded only when it is non-null and non-empty; otherwise the ImageView
        // keeps whatever the layout inflated.
        if (loginResponse.meta.user.avatar != null && loginResponse.meta.user.avatar.isNotEmpty()) {
            Glide.with(requireContext()).load(loginResponse.meta.user.avatar).into(requireView().findViewById<ImageView>(R.id.user_avatar))
        }
        // 退出登录
        requireView().findViewById<Button>(R.id.user_log_out).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With a null root, layout params declared on the dialog layout's root element are
                // not applied.
                val inflate: View = LayoutInflater.from(context).inflate(R.layout.log_out_dialog, null)
                // The dialog is shown before its texts and buttons are set; they are set on this
                // same inflated view, so they still appear in the visible dialog.
                val dialog = AlertDialog.Builder(context).setView(inflate).create()
                dialog.show()
                // titile
                inflate.findViewById<TextView>(R.id.dialog_title).text = "提示"
                // content
                inflate.findViewById<TextView>(R.id.dialog_content).text = "确定退出登陆？"
                // cancel
                inflate.findViewById<Button>(R.id.dialog_cancel).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                // confirm
                inflate.findViewById<Button>(R.id.dialog_confirm).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The dialog is closed before the stored login is removed and the task is
                        // replaced.
                        dialog.dismiss()
                        KVUtils.get().remove(Constraint.loginBeanKey)
                        val intent = Intent(context, LoginActivity::class.java)
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
                        // cannot reach a logged-in screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                })
            }
        })

        // 用户协议
        requireView().findViewById<CheckedTextView>(R.id.user_pravicy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A plain start, so Back from PrivacyActivity returns to this tab.
                val intent = Intent(activity, PrivacyActivity::class.java)
                startActivity(intent)
            }
        })
    }

}
