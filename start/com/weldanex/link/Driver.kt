package com.weldanex.link

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Process
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.ImCloud
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.weldanex.link.utils.KVUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.api.MeetingApiServer
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Runs the app under Robolectric as a user would: opens the activities it starts, answers the
 * permission dialog, clicks, types and swipes by view id, and plays other members through the
 * video and IM stand-ins. Used by the start command (AppStart) and by the tests.
 */
class Driver {
    companion object {
        lateinit var server: MeetingApiServer
        private var port = 0

        /** Starts the API stand-in afresh from its data file, on the same port every time. */
        fun startServer() {
            if (port != 0) server.stop()
            ImCloud.reset()
            server = MeetingApiServer.start(port, File("stubs/standin/api/data.json"))
            port = URI(server.baseUrl()).port
            System.setProperty("meeting.api.url", server.baseUrl())
        }
    }

    val app: Context = RuntimeEnvironment.getApplication()
    val stack = ArrayList<ActivityController<out Activity>>()
    val top: Activity get() = stack.last().get()
    private val peers = HashMap<String, TRTCCloud>()
    private var handledPermissions: Any? = null

    init {
        setOverlay(false)
        // Frames come every 16 ms of the looper's clock, as on a device, not all at once.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    fun setOverlay(allowed: Boolean) {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(24, Process.myUid(), app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    /** Launches SplashActivity, with a meeting link when one is given, and follows what opens. */
    fun launch(link: String? = null): Activity? {
        val intent = Intent(app, SplashActivity::class.java)
        if (!link.isNullOrEmpty()) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
        stack.add(Robolectric.buildActivity(SplashActivity::class.java, intent).setup())
        return settle()
    }

    /** Leaves the run's rooms and closes its screens, so the next run starts clean. */
    fun finish() {
        peers.values.forEach { it.exitRoom() }
        stack.reversed().forEach { close(it) }
        stack.clear()
        TRTCCloud.destroySharedInstance()
        BaseApplication.meetingMemberMap.clear()
        idle(50)
    }

    /** Lets the main looper's clock run beside real time, so replies and timers arrive. */
    fun idle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits until the condition holds (or 5 s pass), then opens what was started. */
    fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) idle(50)
        settle()
        return condition()
    }

    /** Opens started activities, closes finished ones and grants asked permissions, until calm. */
    fun settle(): Activity? {
        while (true) {
            idle()
            answerPermissions()
            closeFinished()
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            val cls = intent.component?.className?.let { Class.forName(it) }
            if (cls == null) {
                println("-- opened outside the app: ${intent.action} ${intent.data ?: ""}")
                continue
            }
            val clearTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (intent.flags and clearTask == clearTask) {
                stack.reversed().forEach { close(it) }
                stack.clear()
            }
            val existing = stack.indexOfFirst { it.get().javaClass == cls }
            if (existing >= 0 && cls in listOf(MainActivity::class.java, MeetingWindowActivity::class.java)) {
                while (stack.size > existing + 1) close(stack.removeAt(stack.size - 1))
                stack.last().newIntent(parcelled(intent))
            } else {
                if (stack.isNotEmpty()) close(stack.last(), destroy = false)
                @Suppress("UNCHECKED_CAST")
                stack.add(Robolectric.buildActivity(cls as Class<Activity>, parcelled(intent)).setup())
            }
        }
        return stack.lastOrNull()?.get()
    }

    /** The intent as the started activity gets it on a device: its extras copied through a Parcel. */
    private fun parcelled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    private fun close(controller: ActivityController<out Activity>, destroy: Boolean = true) {
        val state = (controller.get() as LifecycleOwner).lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
        if (destroy && state != Lifecycle.State.DESTROYED) controller.destroy()
    }

    private fun closeFinished() {
        for (i in stack.indices.reversed()) {
            val activity = stack[i].get()
            if (!activity.isFinishing) continue
            val wasTop = i == stack.size - 1
            close(stack.removeAt(i))
            if (wasTop && stack.isNotEmpty()) {
                val below = stack.last()
                val result = shadowOf(activity)
                if (result.resultCode != Activity.RESULT_CANCELED) {
                    shadowOf(below.get()).receiveResult(activity.intent, result.resultCode, result.resultIntent)
                }
                below.restart().resume()
            }
        }
    }

    private fun answerPermissions() {
        if (stack.isEmpty()) return
        val request = shadowOf(top).lastRequestedPermission ?: return
        if (request === handledPermissions) return
        handledPermissions = request
        // No permission dialog grants drawing over other apps (an app op, set with setOverlay).
        val asked = request.requestedPermissions
        val granted = asked.filter { it != android.Manifest.permission.SYSTEM_ALERT_WINDOW }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted.toTypedArray())
        top.onRequestPermissionsResult(request.requestCode, asked, IntArray(asked.size) { if (asked[it] in granted) 0 else -1 })
    }

    /** The dialog on top of the screen, if one shows. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && owner(it.context) === stack.lastOrNull()?.get() }

    private fun owner(context: Context): Context =
        if (context is Activity || context !is ContextWrapper) context else owner(context.baseContext)

    fun <T : View> find(idName: String): T {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        val view: View? = dialog()?.findViewById(id) ?: top.findViewById(id)
        return view as T? ?: throw AssertionError("no view $idName on ${top.javaClass.simpleName}")
    }

    fun click(idName: String) {
        find<View>(idName).performClick()
        settle()
    }

    fun type(idName: String, text: String) {
        find<EditText>(idName).setText(text)
    }

    /** Taps the n-th link inside a text. */
    fun clickLink(idName: String, n: Int) {
        val text = find<TextView>(idName)
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        spans[n].onClick(text)
        settle()
    }

    /** Taps a child view of the n-th row of a list. */
    fun clickItem(listId: String, row: Int, childId: String) {
        val list = find<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 1280)
        val child = list.findViewHolderForAdapterPosition(row)!!.itemView
        child.findViewById<View>(app.resources.getIdentifier(childId, "id", app.packageName)).performClick()
        settle()
    }

    /** Drags a finger over a view: dy > 0 pulls down, dy < 0 pushes up. */
    fun swipe(idName: String, dx: Float, dy: Float) {
        val view = find<View>(idName)
        val x = view.width / 2f
        val y = view.height / 2f
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..10) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        settle()
    }

    fun back() {
        val dialog = dialog()
        if (dialog != null) dialog.dismiss() else top.onBackPressed()
        settle()
    }

    /** Another member, played in the current meeting: enter, camera, mic, mute, share, leave, say. */
    fun peer(userId: String, action: String, text: String = "") {
        val window = stack.map { it.get() }.filterIsInstance<MeetingWindowActivity>().last()
        val client = peers.getOrPut(userId) { TRTCCloud.createClient(app) }
        when (action) {
            "enter" -> client.enterRoom(TRTCCloudDef.TRTCParams().apply {
                this.userId = userId
                roomId = window.mRoomId
                userSig = "peer"
                role = TRTCCloudDef.TRTCRoleAnchor
            }, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
            "camera" -> client.startLocalPreview(true, null)
            "mic" -> client.startLocalAudio()
            "mute" -> client.muteLocalAudio(true)
            "share" -> client.startScreenCapture(TRTCCloudDef.TRTCVideoEncParam(), TRTCCloudDef.TRTCScreenShareParams())
            "leave" -> client.exitRoom()
            "say" -> ImCloud.sendGroupText(window.mGroupId, userId, BaseApplication.meetingMemberMap[userId]?.name ?: userId, text)
            else -> throw IllegalArgumentException(action)
        }
        settle()
    }

    /** Signs in on the API stand-in as LoginActivity does and saves its reply, which it returns. */
    fun saveLogin(phone: String = "13800000001"): String {
        val login = signIn(phone)
        KVUtils.get().putString(Constraint.loginBeanKey, login)
        return login
    }

    private fun signIn(phone: String): String {
        post("/api/auth/checkcode", "phone=$phone")
        return post("/api/auth/phone_login", "phone=$phone&code=${server.lastCode(phone)}")
    }

    /** Signs in to the API stand-in as the user with that phone and sends one request. */
    fun api(phone: String, method: String, path: String, form: Map<String, String> = emptyMap()): String {
        val token = Regex("\"token\":\"([^\"]+)\"").find(signIn(phone))!!.groupValues[1]
        val reply = call(method, path, form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }, token)
        settle()
        return reply
    }

    /** Posts a form ("k=v&k=v") to the API stand-in without a token; returns the reply. */
    fun post(path: String, form: String): String = call("POST", path, form, null)

    private fun call(method: String, path: String, form: String, token: String?): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (method == "POST") {
            connection.doOutput = true
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream.bufferedReader().readText()
    }

    /** The texts shown on the top screen and its dialog, in view order. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(top.window.decorView)
        dialog()?.window?.decorView?.let { walk(it) }
        return out
    }

    /** Draws the top screen, and its dialog over it, into a PNG. */
    fun savePng(file: File) {
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialog()?.window?.decorView?.let { dialogView ->
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.save()
            canvas.translate((bitmap.width - dialogView.width) / 2f, (bitmap.height - dialogView.height) / 2f)
            dialogView.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
