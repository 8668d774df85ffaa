/*
 * Hosts two bottom tabs that swap a meeting list and a "mine" fragment into one container. It also
 * opens a meeting window only once camera and microphone are granted. Permissions are checked on
 * create and whenever a new intent arrives. The grant callback then reads meeting_id from the
 * latest intent, or from the launch intent if none arrived, and starts MeetingWindowActivity when
 * that id is non-empty. onNewIntent stores the intent in newIntent, and onStop strips meeting_id
 * from it, so a later callback for that intent finds no id.
 */
package com.weldanex.link

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class MainActivity : AppCompatActivity() {
    private val TAG: String = MainActivity::class.java.getSimpleName()
    /**
     * Request code passed to requestPermissions.
     */
    private val PERMISSION_REQUEST_CODE = 212
    private lateinit var mineFragment: MineFragment
    private lateinit var meetingListFragment: MeetingListFragment
    /**
     * Latest intent from onNewIntent, or the launch intent once the permission callback falls back
     * to it. It is public and is also read and written through the property-reference classes.
     */
    var newIntent: Intent? = null
    /**
     * Install-time permissions in this list, such as INTERNET, normally count as granted, so
     * findDeniedPermissions leaves them out of the request.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.VIBRATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.SYSTEM_ALERT_WINDOW
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView();
        checkPermissions(permissions);
        BaseApplication.checkFloatWindow(this)
    }

    /**
     * Each fragment is created once and reused, and switchFragment replaces the container's
     * content on every tab change.
     */
    private fun initView() {
        mineFragment = MineFragment()
        meetingListFragment = MeetingListFragment()
        switchFragment(meetingListFragment)
        findViewById<RadioGroup>(R.id.tabs_panel).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.meeting_tab -> {
                        findViewById<RadioButton>(R.id.meeting_tab).isChecked = true
                        switchFragment(meetingListFragment)
                    }
                    R.id.mine_tab -> {
                        findViewById<RadioButton>(R.id.mine_tab).isChecked = true
                        switchFragment(mineFragment)
                    }
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // super.onNewIntent does not update getIntent(), so the new intent is kept here for
            // the permission callback to read.
            newIntent = intent
            checkPermissions(permissions)
        }
    }

    private fun switchFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_holder, fragment)
        // Unlike commit(), this does not throw if state is already saved, but the change can be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Nothing is requested when no permission is denied, so onRequestPermissionsResult only runs
     * after an actual request.
     */
    fun checkPermissions(permissions: Array<String>) {
        val deniedPermissions = findDeniedPermissions(*permissions)
        if (deniedPermissions.size > 0) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }

    override fun onStop() {
        super.onStop()
        newIntent?.removeExtra("meeting_id")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissionArr: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissionArr, grantResults)
        Log.d(TAG,"权限回调")
        // Only camera and microphone decide whether the meeting opens. The other permissions in
        // the array may still be denied.
        if (findDeniedPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            ).isEmpty()
        ) {
            if (newIntent == null) {
                // No new intent has arrived, so the launch intent supplies meeting_id.
                newIntent = intent
            }
            val meetingId = newIntent?.getStringExtra("meeting_id")
            if (!meetingId.isNullOrEmpty()) {
                //启动会议窗口
                val intent = Intent(
                    this@MainActivity,
                    MeetingWindowActivity::class.java
                ).putExtra("meeting_id", meetingId)
                startActivity(intent)
            }
        } else {
            Log.d(TAG,"权限不满足")
        }
    }

    /**
     * A permission is listed if it is not granted, or if the system reports that a rationale
     * should be shown. For example, a granted CAMERA is left out, while a RECORD_AUDIO denied once
     * is included.
     */
    private fun findDeniedPermissions(vararg permissions: String): MutableList<String> {
        val needRequestPermissionList: MutableList<String> = java.util.ArrayList()
        for (index: Int in permissions.indices) {
            val permission = permissions[index]
            val notGranted = ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            if (notGranted || showRationale) {
                needRequestPermissionList.add(permission)
            }
        }
        return needRequestPermissionList
    }
}
