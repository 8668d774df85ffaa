/*
 * Robolectric tests that drive the app against a test server started in setUp, using the Driver
 * helper's launch, click, wait and API calls. Each test first stores a login JSON in the key-value
 * store with signIn. enter then launches, starts one row of the upcoming list, and waits until the
 * meeting window is on top and the member map is filled. signIn must come first because the launch
 * reads that stored login. Host control messages go through the server API with another account,
 * while IM revoke, forced-offline and disconnect events are raised on ImCloud directly.
 */
package com.weldanex.link

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.tencent.imsdk.ImCloud
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.weldanex.link.utils.KVUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The chat sheet and danmu, host control messages, IM login retries and forced offline. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ChatControlTest {
    private lateinit var driver: Driver

    @Before fun setUp() { Driver.startServer(); driver = Driver() }
    @After fun tearDown() = driver.finish()

    @Test fun chatSheetSendsAndDanmuFliesSwitchesAndIsRevoked() {
        signIn()
        enter(0)
        driver.peer("2", "enter")
        driver.click("trtc_btn_show_im_msg_panel")
        val chat = driver.find<ChatLayout>("chat_layout")
        assertTrue(driver.waitFor { chat.titleBar.middleTitle.text.toString() == "心内科病例讨论" })
        chat.inputLayout.inputText.setText("各位好")
        (chat.inputLayout.getChildAt(1) as TextView).performClick()
        assertTrue(driver.waitFor { rows(chat).any { it.endsWith(": 各位好") } })
        assertEquals(0, danmu().childCount) // own text is not shot as danmu

        driver.peer("2", "say", "收到")
        assertTrue(driver.waitFor { danmu().childCount == 1 })
        assertEquals("李娜: 收到", (danmu().getChildAt(0) as TextView).text.toString())
        // The peer's line appears both as danmu and as a chat row, each prefixed with the sender's
        // name.
        assertTrue(rows(chat).contains("李娜: 收到"))

        chat.titleBar.switcher.isChecked = false
        assertEquals(View.GONE, danmu().visibility)
        chat.titleBar.switcher.isChecked = true
        assertEquals(View.VISIBLE, danmu().visibility)

        // The last message in the group's history is the peer's reply. Revoking it has to remove
        // both its danmu and its chat row.
        ImCloud.revoke("meeting_grp_101", ImCloud.history("meeting_grp_101").last().msgId)
        assertTrue(driver.waitFor { danmu().childCount == 0 && !rows(chat).contains("李娜: 收到") })
    }

    @Test fun hostControlMessagesMuteAskShareRenameAndRemove() {
        signIn()
        enter(3) // 104: user 3 hosts, user 1 is a member
        val mic = driver.find<CheckedTextView>("trtc_btn_mute_audio")
        // "off" for user 4 is ignored; the "on" after it for user 1 asks first, and cancel keeps the mic as it is.
        control(2, "4", "off")
        control(2, "1", "on")
        assertTrue(driver.waitFor { driver.texts().contains("主持人邀请您打开声音") })
        assertEquals("关闭麦克风", text("trtc_btn_mute_audio_txt"))
        driver.click("dialog_cancel")
        assertEquals(null, driver.dialog())

        // An "off" for user 1 mutes at once without asking; only "on" raises the invite dialog.
        control(2, "1", "off")
        assertTrue(driver.waitFor { text("trtc_btn_mute_audio_txt") == "打开麦克风" })
        assertFalse(mic.isChecked)
        control(2, "1", "on")
        assertTrue(driver.waitFor { driver.texts().contains("主持人邀请您打开声音") })
        assertEquals("打开麦克风", text("trtc_btn_mute_audio_txt"))
        driver.click("dialog_confirm")
        assertEquals("关闭麦克风", text("trtc_btn_mute_audio_txt"))
        assertTrue(mic.isChecked)

        // A share by user 4's account with last segment 3 shows the shared panel in place of the
        // tile grid. With 2, the grid comes back.
        driver.api("13800000004", "POST", "/api/meeting/share/104/3")
        assertTrue(driver.waitFor { driver.find<View>("trtc_tc_cloud_shared_panel").visibility == View.VISIBLE })
        assertEquals(View.GONE, driver.find<View>("meeting_window_panel").visibility)
        driver.api("13800000004", "POST", "/api/meeting/share/104/2")
        assertTrue(driver.waitFor { driver.find<View>("trtc_tc_cloud_shared_panel").visibility == View.GONE })
        assertEquals(View.VISIBLE, driver.find<View>("meeting_window_panel").visibility)

        // change_member takes the member record's id, not the user id, so that id is looked up in
        // the show reply.
        val record = JsonParser.parseString(driver.api(HOST, "GET", "/api/meeting/show/104")).asJsonObject["data"]
            .asJsonObject["meeting_users"].asJsonArray.map { it.asJsonObject }.first { it["user_id"].asInt == 1 }["id"].asString
        driver.api(HOST, "POST", "/api/meeting/change_member/104", mapOf("meeting_user_id" to record, "name" to "张医生"))
        // Tile 1 belongs to user 1, because the local user is first in meetingMemberMap.
        assertTrue(driver.waitFor { driver.find<TextView>("trtc_user_name1").text.toString() == "张医生" })

        // msgtype 8 addressed to user 1 sends that user back to the main screen and empties the
        // member map.
        control(8, "1", "")
        assertTrue(driver.waitFor { driver.top is MainActivity })
        assertTrue(BaseApplication.meetingMemberMap.isEmpty())
    }

    @Test fun refusedImLoginRetriesWithGrowingDelayAndChatStillOpens() {
        // An empty sign makes every IM login attempt fail with code 70001, which is shown as a
        // toast.
        signIn(sig = "")
        enter(0)
        val failed = "70001:user id or sig is empty"
        assertTrue(driver.waitFor { ShadowToast.showedToast(failed) })
        // Each failure is timed as it shows: retry 1 comes 2 s after the first, then 4 s and 6 s.
        val count = ShadowToast.shownToastCount()
        // count was taken after the first failure's toast, so count + 1 to count + 3 are the three
        // retries that follow it.
        val first = toastShown(count + 1)
        val second = toastShown(count + 2)
        val third = toastShown(count + 3)
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        // With retries at 2 s, then 4 s, then 6 s, the first-to-second gap is about 4000 ms and
        // the second-to-third about 6000 ms. The windows allow for the 10 ms idle steps.
        assertTrue("second retry after ${second - first} ms", second - first in 3500..5000)
        assertTrue("third retry after ${third - second} ms", third - second in 5500..7000)
        // The chat opens before the group info has arrived.
        driver.click("trtc_btn_show_im_msg_panel")
        // The chat opens as a dialog over the meeting window, not as a new activity.
        assertTrue(driver.top is MeetingWindowActivity && driver.dialog() != null)
        driver.find<ChatLayout>("chat_layout")
    }

    @Test fun forcedOfflineLeavesRoomAndSignsOut() {
        signIn()
        enter(0)
        ImCloud.forceOffline("1")
        assertTrue(driver.waitFor { driver.top is LoginActivity })
        assertTrue(ShadowToast.showedToast("用户被强制下线"))
        assertEquals("", KVUtils.get().getString(Constraint.loginBeanKey, ""))
        assertTrue(BaseApplication.meetingMemberMap.isEmpty())
        driver.idle(5500) // the 5 s time record stops with the room (it would read the cleared login)
        assertTrue(driver.top is LoginActivity)
    }

    /**
     * After a disconnect and the automatic re-login, one message must give one danmu and a forced
     * offline one toast. A listener registered twice would double either count.
     */
    @Test fun reloginAfterDisconnectKeepsOneListenerOfEachKind() {
        signIn()
        enter(0)
        driver.peer("2", "enter")
        ImCloud.disconnect("1", 6208, "network lost")
        driver.idle(3000) // the re-login after 2 s
        driver.peer("2", "say", "还在吗")
        assertTrue(driver.waitFor { danmu().childCount > 0 })
        // Gives a duplicate of the message time to appear before the danmu are counted.
        driver.idle(300)
        assertEquals(1, danmu().childCount)
        val toasts = ShadowToast.shownToastCount()
        ImCloud.forceOffline("1")
        assertTrue(driver.waitFor { driver.top is LoginActivity })
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    private fun control(type: Int, to: String, action: String) {
        // Sender 3 is the host, reciver is the target's user id, and action is the wanted state.
        // The JSON travels as the content of a system message for meeting 104.
        val json = """{"msgtype":$type,"sender":"3","reciver":"$to","action":"$action"}"""
        driver.api(HOST, "POST", "/api/meeting/send_sys_msg/104", mapOf("content" to json))
    }

    /** Idles in small steps until the n-th toast has shown, and returns when it did. */
    private fun toastShown(n: Int): Long {
        // Gives up after 10 s of wall time, and the assertEquals below then fails the test.
        val end = System.currentTimeMillis() + 10000
        while (ShadowToast.shownToastCount() < n && System.currentTimeMillis() < end) driver.idle(10)
        assertEquals(n, ShadowToast.shownToastCount())
        return System.currentTimeMillis()
    }

    private fun danmu() = driver.find<ViewGroup>("ll_container")

    private fun text(idName: String) = driver.find<TextView>(idName).text.toString()

    private fun rows(chat: ChatLayout): List<String> {
        val list = chat.messageLayout
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun signIn(phone: String = "13800000001", sig: String? = null) {
        var login = driver.saveLogin(phone)
        // Replaces only the sign value inside the saved login JSON; with sig left null, the
        // server's sign is kept.
        if (sig != null) login = login.replace(Regex("\"sign\":\"[^\"]*\""), "\"sign\":\"$sig\"")
        KVUtils.get().putString(Constraint.loginBeanKey, login)
    }


    private fun enter(row: Int) {
        driver.launch()
        // Waits until the list has more rows than the wanted index, so the row exists before it is
        // clicked.
        driver.waitFor { driver.find<RecyclerView>("meeting_ready_list").adapter!!.itemCount > row }
        driver.clickItem("meeting_ready_list", row, "meeting_start")
        assertTrue(driver.waitFor { BaseApplication.meetingMemberMap.isNotEmpty() && driver.top is MeetingWindowActivity })
    }

    private companion object { const val HOST = "13800000003" }
}
