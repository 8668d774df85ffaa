/*
 * Robolectric tests of the meeting window against the test server, entering from the upcoming list
 * as the other suites do. Tiles sit four per page in a ViewPager2 inside banner_view. page(n)
 * takes a laid-out page from its inner RecyclerView, and names(n) reads the visible tiles' names.
 * A tile's TXCloudVideoView has the user id of its bound stream as streamLabel, empty when nothing
 * is bound, so binding is checked through it. Server-side state such as video_status is read back
 * from the show reply with the host account.
 */
package com.weldanex.link

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.tencent.rtmp.ui.TXCloudVideoView
import com.weldanex.link.utils.KVUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Joining a meeting, own media, remote members, enlarged tiles and the exit options. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MeetingWindowTest {
    private lateinit var driver: Driver
    private val host = "13800000001"

    @Before fun setUp() { Driver.startServer(); driver = Driver() }
    @After fun tearDown() = driver.finish()

    @Test fun enterShowsTitleLocalTileShareChatAndRecordsTime() {
        signIn()
        driver.launch()
        // User 2 starts sharing in meeting 101 before the enter, so the window opens with the
        // shared panel already showing.
        driver.api("13800000002", "POST", "/api/meeting/share/101/1")
        enter(0)
        assertEquals("心内科病例讨论", text("trtc_tv_room_number"))
        // The signed-in user 1 is the first key of the member map.
        assertEquals("1", BaseApplication.meetingMemberMap.keys.first())
        val first = page(0)
        assertEquals("张明(主持人)", first.findViewById<TextView>(id("trtc_user_name1")).text.toString())
        assertEquals("1", first.findViewById<TXCloudVideoView>(id("trtc_tc_cloud_view1")).streamLabel)
        assertEquals(View.VISIBLE, driver.find<View>("trtc_tc_cloud_shared_panel").visibility)
        assertEquals(View.GONE, driver.find<View>("meeting_window_panel").visibility)
        // The shared window is bound to the sharer's stream.
        assertEquals("2", driver.find<TXCloudVideoView>("trtc_tc_cloud_shared_window").streamLabel)
        driver.click("trtc_btn_show_im_msg_panel")
        assertTrue(driver.waitFor { chatTitle() == "心内科病例讨论" })
        // Back closes the chat sheet and returns to the window.
        driver.back()
        // time_record runs every 5 s with the saved token: the first passes, a later refused one (401) signs out.
        driver.idle(5000)
        // The first time record, sent with the still-valid token, keeps the window open.
        assertTrue(driver.top is MeetingWindowActivity)
        val local = first.findViewById<TXCloudVideoView>(id("trtc_tc_cloud_view1"))
        // Swapping the saved token for an invalid one makes the next time record get a 401.
        KVUtils.get().putString(Constraint.loginBeanKey, KVUtils.get().getString(Constraint.loginBeanKey, "")!!
            .replace(Regex("\"token\":\"[^\"]+\""), "\"token\":\"expired\""))
        // The second wait covers a next time record that had not come within the first wait.
        assertTrue(driver.waitFor { driver.top is LoginActivity } || driver.waitFor { driver.top is LoginActivity })
        assertEquals("", KVUtils.get().getString(Constraint.loginBeanKey, ""))
        // Nothing is left below the sign-in, and the closed window has left the room.
        assertEquals(listOf(LoginActivity::class.java), driver.stack.map { it.get().javaClass })
        // Once the window has left the room, the local tile is unbound and the member map is
        // empty.
        assertTrue(local.streamLabel.isNullOrEmpty() && BaseApplication.meetingMemberMap.isEmpty())
    }

    @Test fun ownMicAndCameraTogglesReachTileAndServer() {
        signIn()
        enter(0)
        val mic = driver.find<CheckedTextView>("trtc_btn_mute_audio")
        val camera = driver.find<CheckedTextView>("trtc_btn_mute_video")
        assertTrue(mic.isChecked && camera.isChecked)
        driver.click("trtc_btn_mute_audio_panel")
        assertEquals("打开麦克风", text("trtc_btn_mute_audio_txt"))
        assertFalse(mic.isChecked)
        // The state icon on the own tile shows while the mic is off.
        assertEquals(View.VISIBLE, page(0).findViewById<View>(id("trtc_window_state1")).visibility)
        driver.click("trtc_btn_mute_audio_panel")
        assertEquals("关闭麦克风", text("trtc_btn_mute_audio_txt"))
        assertTrue(mic.isChecked)
        assertEquals(View.GONE, page(0).findViewById<View>(id("trtc_window_state1")).visibility)

        driver.click("trtc_btn_mute_video_panel")
        assertEquals("开启摄像头", text("trtc_btn_mute_video_txt"))
        assertFalse(camera.isChecked)
        assertEquals(View.VISIBLE, page(0).findViewById<View>(id("trtc_close_tip1")).visibility)
        // With the camera off, the own tile has no stream bound and the server's video_status for
        // user 1 becomes 2. Turning the camera back on binds stream 1 and sets it to 1.
        assertEquals("", page(0).findViewById<TXCloudVideoView>(id("trtc_tc_cloud_view1")).streamLabel)
        assertTrue(driver.waitFor { videoStatus(101, 1) == 2 })
        driver.click("trtc_btn_mute_video_panel")
        assertEquals("关闭摄像头", text("trtc_btn_mute_video_txt"))
        assertTrue(camera.isChecked)
        assertEquals("1", page(0).findViewById<TXCloudVideoView>(id("trtc_tc_cloud_view1")).streamLabel)
        assertTrue(driver.waitFor { videoStatus(101, 1) == 1 })

        val window = driver.top as MeetingWindowActivity
        driver.click("trtc_btn_switch_camera")
        // The camera starts at the front, so one switch leaves it at the back.
        assertFalse(window.mIsFrontCamera)
    }

    @Test fun remoteMembersFillPagesOfFourWithTheirStateAndStatistics() {
        signIn()
        enter(0)
        driver.peer("2", "enter"); driver.peer("2", "camera"); driver.peer("2", "mic")
        driver.peer("3", "enter")
        assertEquals(listOf("张明(主持人)", "李娜", "Wang Qiang"), names(0))
        val first = page(0)
        // Member 2 turned camera and mic on while member 3 only entered. So tile 3 shows the
        // closed-camera tip and the state icon, and tile 2 shows neither.
        assertEquals("2", first.findViewById<TXCloudVideoView>(id("trtc_tc_cloud_view2")).streamLabel)
        assertEquals(View.GONE, first.findViewById<View>(id("trtc_close_tip2")).visibility)
        assertEquals(View.GONE, first.findViewById<View>(id("trtc_window_state2")).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(id("trtc_close_tip3")).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(id("trtc_window_state3")).visibility)
        // network_info lists statistics per remote user once the room has reported them.
        assertTrue(driver.waitFor { text("network_info").contains("用户：2") && text("network_info").contains("用户：3") })

        // Guests joining after the enter reply are looked up through show/{id}.
        val guest1 = guest("g1", "访客甲")
        val guest2 = guest("g2", "访客乙")
        driver.peer(guest1, "enter")
        // Guest 1 becomes the fourth member and fills page 0.
        assertTrue(driver.waitFor { names(0).contains("访客甲") })
        // The rebound tile shows the signal icon of the quality the room reported for member 2.
        val signal = "signal" + BaseApplication.meetingMemberMap["2"]!!.signal
        assertNotEquals("signal1", signal) // the busy room reports worse than the entry's default 1
        val icon = page(0).findViewById<ImageView>(id("trtc_window_signal2")).drawable
        // Drawables are compared by constant state, because each getDrawable call returns a new
        // object.
        assertEquals(driver.app.getDrawable(driver.app.resources.getIdentifier(signal, "drawable", driver.app.packageName))!!.constantState, icon.constantState)
        driver.peer(guest2, "enter")
        // A fifth member opens a second page that holds only that member.
        assertTrue(driver.waitFor { pager().adapter!!.itemCount == 2 && names(1) == listOf("访客乙") })
        assertEquals(4, names(0).size)

        driver.peer(guest2, "leave")
        driver.peer("3", "leave")
        // With two gone, the remaining members fit on one page and keep their order.
        assertEquals(1, pager().adapter!!.itemCount)
        assertEquals(listOf("张明(主持人)", "李娜", "访客甲"), names(0))

        // Someone in the room whom the meeting does not list keeps one blank entry after one lookup.
        driver.peer("4", "enter")
        driver.idle(1000)
        val blank = BaseApplication.meetingMemberMap["4"]
        driver.idle(1000)
        // Getting the same object a second later shows the blank entry was not replaced by another
        // lookup.
        assertSame(blank, BaseApplication.meetingMemberMap["4"])
    }

    @Test fun labelEnlargesTileUntilManagerReturns999() {
        signIn()
        enter(0)
        driver.peer("2", "enter")
        val panel = page(0).findViewById<View>(id("trtc_tc_cloud_panel2"))
        val label = page(0).findViewById<View>(id("trtc_window_label2"))
        label.performClick()
        // Clicking the label enlarges the tile, which sets its panel weight to 0.
        assertEquals(0f, (panel.layoutParams as LinearLayout.LayoutParams).weight)
        // Closing the manager without a result keeps the tile enlarged.
        driver.click("trtc_btn_manage_panel")
        assertTrue(driver.top is MemberManagerActivity)
        driver.click("trtc_member_close")
        // Closing the manager without a result leaves the tile enlarged.
        assertEquals(0f, (panel.layoutParams as LinearLayout.LayoutParams).weight)
        // A share notice in the manager makes it return 999, which resets the tile.
        driver.click("trtc_btn_manage_panel")
        driver.api("13800000002", "POST", "/api/meeting/share/101/3")
        driver.click("trtc_member_close")
        assertTrue(driver.top is MeetingWindowActivity)
        // The 999 result sets the weight back to 1 and hides the label.
        assertEquals(1f, (panel.layoutParams as LinearLayout.LayoutParams).weight)
        assertEquals(View.GONE, label.visibility)
    }

    @Test fun exitOptionsLeaveCancelAndEnd() {
        signIn()
        enter(3) // 104, where user 1 is a plain member: no end option
        driver.back()
        // Only the host sees the end option.
        assertEquals(View.GONE, driver.find<View>("option_end_meeting").visibility)
        driver.click("option_exit_meeting")
        assertTrue(driver.top is MainActivity)
        // Leaving empties the member map.
        assertTrue(BaseApplication.meetingMemberMap.isEmpty())

        enter(0) // 101, hosted by user 1
        driver.back()
        assertEquals(View.VISIBLE, driver.find<View>("option_end_meeting").visibility)
        driver.click("option_cancel")
        assertEquals(null, driver.dialog())
        assertTrue(driver.top is MeetingWindowActivity)
        driver.back()
        driver.click("option_end_meeting")
        assertTrue(driver.texts().contains("结束后所有成员都将离开会议，确定结束会议？"))
        driver.click("warn_exit")
        assertTrue(driver.waitFor { driver.top is MainActivity })
        // Entering the ended meeting again is refused with the 会议已结束 message.
        assertTrue(driver.api(host, "POST", "/api/meeting/enter", mapOf("meeting_id" to "101")).contains("会议已结束"))
    }

    private fun id(name: String) = driver.app.resources.getIdentifier(name, "id", driver.app.packageName)

    private fun text(idName: String) = driver.find<TextView>(idName).text.toString()

    private fun chatTitle() = (driver.find<com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout>("chat_layout"))
        .titleBar.middleTitle.text.toString()

    /**
     * The ViewPager2 is the first child of banner_view.
     */
    private fun pager() = driver.find<ViewGroup>("banner_view").getChildAt(0) as ViewPager2

    private fun page(n: Int): View {
        // A ViewPager2 shows its pages through an inner RecyclerView, which is its first child.
        val list = pager().getChildAt(0) as RecyclerView
        return list.findViewHolderForAdapterPosition(n)!!.itemView
    }

    /** The names on the visible tiles of page n. */
    private fun names(n: Int): List<String> = (1..4).filter { page(n).findViewById<View>(id("trtc_tc_cloud_panel$it")).visibility == View.VISIBLE }
        .map { page(n).findViewById<TextView>(id("trtc_user_name$it")).text.toString() }

    private fun videoStatus(meeting: Int, user: Int): Int =
        JsonParser.parseString(driver.api(host, "GET", "/api/meeting/show/$meeting")).asJsonObject["data"].asJsonObject["meeting_users"]
            .asJsonArray.map { it.asJsonObject }.first { it["user_id"].asInt == user }["video_status"].asInt

    private fun signIn(phone: String = host) {
        driver.saveLogin(phone)
    }

    /** A guest joins meeting 101 through its link's login; returns the guest's user id. */
    private fun guest(username: String, realName: String): String {
        // Guest login is a form post, and the guest's user id is read from meta.user.id of the
        // reply.
        val reply = driver.post("/api/auth/guest_login", "roomid=101&username=$username&realName=$realName&appName=test")
        return JsonParser.parseString(reply).asJsonObject["meta"].asJsonObject["user"].asJsonObject["id"].asString
    }


    private fun enter(row: Int) {
        // Launches only when no activity is open, so a second enter from the main screen reuses
        // the running app.
        if (driver.stack.isEmpty()) driver.launch()
        driver.waitFor { driver.find<RecyclerView>("meeting_ready_list").adapter!!.itemCount > row }
        driver.clickItem("meeting_ready_list", row, "meeting_start")
        assertTrue(driver.waitFor { BaseApplication.meetingMemberMap.isNotEmpty() && driver.top is MeetingWindowActivity })
    }
}
