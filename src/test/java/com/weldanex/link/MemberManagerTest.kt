/*
 * Drives the meeting's member manager against the local API server and checks three things: the
 * member list, the action sheet for each member, and what the server stores afterwards. Each test
 * first saves a login, loads the meeting list and starts one meeting row through enter. It then
 * has other users act through driver.peer and opens the manager from the meeting window. The IM
 * listener registered in setUp collects the group system messages the client sends, so tests can
 * compare exact payloads. Rows are read through row, which forces a layout first, and server reads
 * the member record back through the meeting show endpoint.
 */
package com.weldanex.link

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.TIMGroupSystemElem
import com.tencent.imsdk.TIMManager
import com.weldanex.link.utils.KVUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The member manager opened from the meeting window. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MemberManagerTest {
    /**
     * Built fresh in setUp after the server starts, and finished in tearDown.
     */
    private lateinit var driver: Driver
    /**
     * Holds parsed payloads in arrival order. JUnit makes a new instance per test, so a check such
     * as size == 2 counts only this test's messages.
     */
    private val sysMessages = ArrayList<JsonObject>()

    @Before fun setUp() {
        Driver.startServer()
        driver = Driver()
        // Keeps only messages whose first element is a group system element and parses its
        // userData bytes as one JSON object. A payload that is not a JSON object would throw
        // inside the listener.
        TIMManager.getInstance().addMessageListener { msgs ->
            msgs.mapNotNull { it.getElement(0) as? TIMGroupSystemElem }
                .forEach { sysMessages.add(JsonParser.parseString(String(it.userData)).asJsonObject) }
            // Returning false does not claim the messages, so the app's own listeners still
            // receive them.
            false
        }
    }

    @After fun tearDown() { driver.finish() }


    /** Saves a login as LoginActivity does, then starts the n-th upcoming meeting from the list. */
    private fun enter(phone: String, row: Int) {
        driver.saveLogin(phone)
        driver.launch()
        // Waits until the list holds more than row items, so the index exists; for example, row 3
        // needs at least 4 items. A timeout is not asserted here and would surface in clickItem.
        driver.waitFor { (driver.top.findViewById<RecyclerView>(R.id.meeting_ready_list)?.adapter?.itemCount ?: 0) > row }
        driver.clickItem("meeting_ready_list", row, "meeting_start")
        // The meeting window fills meetingMemberMap once it has loaded members, and tests touch
        // the manage button only after that.
        assertTrue(driver.waitFor { BaseApplication.meetingMemberMap.isNotEmpty() })
    }

    private fun row(n: Int): View {
        val list = driver.find<RecyclerView>("trtc_member_list")
        // 720 by 1280 px matches the configured 360dp by 640dp screen at xhdpi (2x). Measuring and
        // laying out binds the visible rows so findViewHolderForAdapterPosition can find them. A
        // row beyond that height would have no holder, and the !! below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 1280)
        return list.findViewHolderForAdapterPosition(n)!!.itemView
    }

    /**
     * Each row call lays the list out again. The labels include any role suffix the adapter
     * appends in parentheses.
     */
    private fun names() = (0 until driver.find<RecyclerView>("trtc_member_list").adapter!!.itemCount)
        .map { row(it).findViewById<TextView>(R.id.member_name).text.toString() }

    private fun checked(n: Int, id: Int) = row(n).findViewById<CheckedTextView>(id).isChecked

    /**
     * Clicks the row's panel. The action sheet opens only when the viewer's role allows acting on
     * that member, otherwise no dialog appears.
     */
    private fun pick(n: Int) = driver.clickItem("trtc_member_list", n, "member_item_panel")

    /**
     * Checks the rows in this fixed order and keeps only the visible ones, so an assertion
     * compares both which actions show and their current labels.
     */
    private fun sheetRows() = listOf("member_ctl_admin", "member_ctl_host", "member_ctl_voice", "member_ctl_camera", "member_ctl_modify_nick")
        .filter { driver.find<View>(it).visibility == View.VISIBLE }.map { driver.find<TextView>(it).text.toString() }

    /** The meeting's member record of a user, as the server keeps it. */
    private fun server(meeting: Int, userId: Int): JsonObject =
        JsonParser.parseString(driver.api("13800000002", "GET", "/api/meeting/show/$meeting")).asJsonObject
            .getAsJsonObject("data").getAsJsonArray("meeting_users").map { it.asJsonObject }
            .first { it["user_id"].asInt == userId }

    @Test fun hostSeesRoomMembersAndSendsMediaControls() {
        enter("13800000001", 0) // 101: host
        // User 2 joins the room and turns the mic on, while the camera stays off.
        driver.peer("2", "enter")
        driver.peer("2", "mic")
        driver.click("trtc_btn_manage_panel")
        assertEquals(MemberManagerActivity::class.java, driver.top.javaClass)
        // Wang Qiang is in the meeting but not in the room.
        assertEquals(listOf("张明(主持人)", "李娜"), names())
        // Workplaces and first-character badges of the shown members must appear among the screen
        // texts.
        assertTrue(driver.texts().containsAll(listOf("市第一人民医院 心内科", "市第一人民医院 影像科", "张", "李")))
        assertTrue(checked(1, R.id.member_mic_icon))
        assertFalse(checked(1, R.id.member_video_icon))
        assertTrue(checked(0, R.id.member_video_icon))
        val badge = row(1).findViewById<TextView>(R.id.member_first_name).background as GradientDrawable
        // The badge fill is compared by the default color of its color list, against the color
        // resource.
        assertEquals(ContextCompat.getColor(driver.app, R.color.color_7ED321), badge.color!!.defaultColor)

        driver.peer("3", "enter")
        // The list refreshes asynchronously when a peer enters, hence the polling.
        assertTrue(driver.waitFor { names() == listOf("张明(主持人)", "李娜", "Wang Qiang") })

        pick(1)
        // For another member, the host sees all five rows. The voice row offers to turn the mic
        // off because it is on, and the camera row offers to turn it on because it is off.
        assertEquals(listOf("设为管理员", "设为主持人", "关闭声音", "打开摄像头", "修改名称"), sheetRows())
        driver.click("member_ctl_voice")
        pick(1)
        driver.click("member_ctl_camera")
        assertTrue(driver.waitFor { sysMessages.size == 2 })
        // Each payload is rendered as msgtype:action:reciver:sender. The voice click gives
        // 2:off:2:1, that is type 2, action off, to user 2 from user 1, and the camera click gives
        // 4:on:2:1.
        assertEquals(listOf("2:off:2:1", "4:on:2:1"), sysMessages.map {
            "${it["msgtype"].asInt}:${it["action"].asString}:${it["reciver"].asString}:${it["sender"].asString}"
        })
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())

        // On themself: the own window applies the message at once when it turns the mic off, and
        // after a confirm when it asks to turn it on.
        pick(0)
        // On their own row, the host gets no role rows, only voice, camera and rename.
        assertEquals(listOf("关闭声音", "关闭摄像头", "修改名称"), sheetRows())
        driver.click("member_ctl_voice")
        // Turning their own mic off takes effect without any dialog.
        assertTrue(driver.waitFor { !checked(0, R.id.member_mic_icon) })
        pick(0)
        // With the mic now off, the voice row turns into a request to switch it on.
        assertEquals("提醒打开声音", driver.find<TextView>("member_ctl_voice").text)
        driver.click("member_ctl_voice")
        assertTrue(driver.waitFor { driver.texts().contains("主持人邀请您打开声音") })
        driver.click("dialog_confirm")
        // Checked right after confirming, without polling, so the confirm applies the change
        // synchronously.
        assertTrue(checked(0, R.id.member_mic_icon))

        driver.click("trtc_member_close")
        assertEquals(MeetingWindowActivity::class.java, driver.top.javaClass)
        // The meeting window's mute-audio button reflects the mic state set from the manager.
        assertTrue(driver.find<CheckedTextView>("trtc_btn_mute_audio").isChecked)
    }

    @Test fun hostChangesRolesAndProfileThatServerKeepsAndScreensShow() {
        enter("13800000001", 0)
        driver.peer("2", "enter")
        driver.click("trtc_btn_manage_panel")
        pick(1)
        driver.click("member_ctl_admin")
        // The server is read right after the click, so the role change has already reached it.
        // Only the list label is polled.
        assertEquals(2, server(101, 2)["role"].asInt)
        assertTrue(driver.waitFor { names()[1] == "李娜(管理员)" })
        pick(1)
        // The admin row toggles to a cancel label once the member is admin.
        assertEquals("取消设为管理员", driver.find<TextView>("member_ctl_admin").text)
        driver.click("member_ctl_admin")
        // Cancelling puts the role back from 2 to 1.
        assertEquals(1, server(101, 2)["role"].asInt)
        assertTrue(driver.waitFor { names()[1] == "李娜" })

        pick(1)
        driver.click("member_ctl_modify_nick")
        // The rename dialog is prefilled with the member's current name.
        assertEquals("李娜", driver.find<TextView>("dialog_edit_name").text.toString())
        driver.type("dialog_edit_name", "李娜娜")
        driver.type("dialog_edit_workplace", "省人民医院")
        driver.click("dialog_confirm")
        assertEquals("李娜娜/省人民医院", server(101, 2).let { "${it["name"].asString}/${it["work_place"].asString}" })
        assertTrue(driver.waitFor { names()[1] == "李娜娜" && driver.texts().contains("省人民医院") })

        pick(1)
        driver.click("member_ctl_host")
        assertEquals(3, server(101, 2)["role"].asInt)
        // Handing over host makes user 2 role 3 and drops user 1 to role 1, so there is only one
        // host.
        assertEquals(1, server(101, 1)["role"].asInt)
        assertTrue(driver.waitFor { names() == listOf("张明", "李娜娜(主持人)") })

        driver.click("trtc_member_close")
        // The meeting window also shows the swapped labels after closing.
        assertTrue(driver.texts().containsAll(listOf("张明", "李娜娜(主持人)")))
        // Reopened, the manager reads the new role: a member gets no sheet for others.
        driver.click("trtc_btn_manage_panel")
        // Gives the reopened manager time to load the new roles before the click.
        driver.idle(500)
        pick(1)
        assertNull(driver.dialog())
    }

    @Test fun adminActsOnAllButTheHost() {
        enter("13800000001", 2) // 103: 李娜 hosts, 张明 is admin
        driver.peer("2", "enter")
        driver.peer("3", "enter")
        driver.click("trtc_btn_manage_panel")
        // The list puts the host first, then the admin, then the member.
        assertEquals(listOf("李娜(主持人)", "张明(管理员)", "Wang Qiang"), names())
        pick(0)
        // An admin gets no sheet for the host's row.
        assertNull(driver.dialog())
        pick(2)
        // An admin's sheet on a member has no host row. Voice offers a reminder because user 3
        // never turned the mic on.
        assertEquals(listOf("设为管理员", "提醒打开声音", "打开摄像头", "修改名称"), sheetRows())
        // Dismisses the sheet before the next pick.
        driver.click("member_ctl_diss")
        pick(1)
        assertEquals(listOf("关闭声音", "关闭摄像头", "修改名称"), sheetRows())
    }

    @Test fun expiredTokenInManagerSignsOutWithNothingLeftBelow() {
        enter("13800000001", 0)
        driver.click("trtc_btn_manage_panel")
        KVUtils.get().putString(Constraint.loginBeanKey, KVUtils.get().getString(Constraint.loginBeanKey, "")!!
            .replace(Regex("\"token\":\"[^\"]+\""), "\"token\":\"expired\""))
        driver.peer("2", "enter") // the manager asks for the members again
        assertTrue(driver.waitFor { driver.top is LoginActivity })
        // The stack holding LoginActivity alone shows that the manager and every screen under it
        // were closed.
        assertEquals(listOf(LoginActivity::class.java), driver.stack.map { it.get().javaClass })
    }

    @Test fun managerStaysClosedUntilTheMeetingHasArrived() {
        driver.saveLogin("13800000001")
        driver.launch()
        driver.waitFor { (driver.top.findViewById<RecyclerView>(R.id.meeting_ready_list)?.adapter?.itemCount ?: 0) > 0 }
        // The server stops after the list has loaded, so starting the meeting never gets its data
        // and meetingMemberMap stays empty.
        Driver.server.stop()
        driver.clickItem("meeting_ready_list", 0, "meeting_start")
        driver.click("trtc_btn_manage_panel")
        // The manage button leaves the meeting window on top.
        assertEquals(MeetingWindowActivity::class.java, driver.top.javaClass)
    }

    @Test fun memberActsOnlyOnThemself() {
        enter("13800000001", 3) // 104: Wang Qiang hosts, 张明 is a member
        driver.peer("3", "enter")
        driver.click("trtc_btn_manage_panel")
        assertEquals(listOf("Wang Qiang(主持人)", "张明"), names())
        pick(0)
        // A plain member gets no sheet for the host.
        assertNull(driver.dialog())
        pick(1)
        assertEquals(listOf("关闭声音", "关闭摄像头", "修改名称"), sheetRows())
        driver.click("member_ctl_camera")
        // A member turning their own camera off takes effect directly in the manager.
        assertTrue(driver.waitFor { !checked(1, R.id.member_video_icon) })
        driver.click("trtc_member_close")
        assertFalse(driver.find<CheckedTextView>("trtc_btn_mute_video").isChecked)
        // Back in the window, the camera button is unchecked and its label offers to turn the
        // camera on.
        assertEquals("开启摄像头", driver.find<TextView>("trtc_btn_mute_video_txt").text)
    }
}
