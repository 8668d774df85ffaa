package com.weldanex.link

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings
import com.weldanex.link.bean.MeetingUserEntity
import com.weldanex.link.utils.KVUtils

/**
 * Initialises the key-value store once per process and holds the members of the meeting in
 * progress.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        if (!kvInitialised) {
            KVUtils.init(this)
            kvInitialised = true
        }
    }

    companion object {
        private var kvInitialised = false

        /** User id -> member, in insertion order, so the local user entered first stays first. */
        val meetingMemberMap = LinkedHashMap<String, MeetingUserEntity>()

        /** Whether the app op (24: draw over other apps) is allowed for this app. */
        fun checkOp(context: Context, op: Int): Boolean {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            return manager.checkOpNoThrow(op, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
        }

        /** Without the overlay permission, asks the user to grant it in the system settings. */
        fun checkFloatWindow(activity: Activity) {
            if (checkOp(activity, 24)) return
            AlertDialog.Builder(activity)
                .setMessage("屏幕共享需要悬浮窗权限，请在设置中允许")
                .setPositiveButton("去设置") { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }
}
