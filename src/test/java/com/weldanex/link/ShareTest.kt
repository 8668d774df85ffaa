/*
 * Covers screen and file sharing started from the meeting window, and the page viewer reached from
 * it, against the local API server. enter saves user 1's login, keeps its token for URL checks and
 * starts meeting 101, with an optional hook that runs after the list loads but before the meeting
 * starts. The IM listener keeps only system messages of msgtype 6, as sender:action strings in
 * shareMessages. shareName reads the meeting's current share_name through an enter call made as
 * another phone.
 */
package com.weldanex.link

import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.TIMGroupSystemElem
import com.tencent.imsdk.TIMManager
import com.tencent.smtt.sdk.WebView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Screen and file share from the meeting window, and the DICOM viewer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShareTest {
    private lateinit var driver: Driver
    private lateinit var token: String
    /**
     * Strings such as 1:on_main, listed in arrival order for this test only.
     */
    private val shareMessages = ArrayList<String>()

    @Before fun setUp() {
        Driver.startServer()
        driver = Driver()
        TIMManager.getInstance().addMessageListener { msgs ->
            msgs.mapNotNull { it.getElement(0) as? TIMGroupSystemElem }.map { JsonParser.parseString(String(it.userData)).asJsonObject }
                .filter { it["msgtype"].asInt == 6 }.forEach { shareMessages.add("${it["sender"].asString}:${it["action"].asString}") }
            false
        }
    }

    @After fun tearDown() { driver.finish() }


    /** Saves 张明's login as LoginActivity does, then starts meeting 101 (he hosts) from the list. */
    private fun enter(before: () -> Unit = {}) {
        val login = driver.saveLogin()
        // The token sits under data.token in the saved login JSON and is expected inside the
        // viewer URLs.
        token = JsonParser.parseString(login).asJsonObject.getAsJsonObject("data")["token"].asString
        driver.launch()
        driver.waitFor { (driver.top.findViewById<RecyclerView>(R.id.meeting_ready_list)?.adapter?.itemCount ?: 0) > 0 }
        // Server-side state set here is already in place when the meeting window first loads.
        before()
        driver.clickItem("meeting_ready_list", 0, "meeting_start")
        assertTrue(driver.waitFor { BaseApplication.meetingMemberMap.isNotEmpty() })
    }

    /**
     * Reads meeting.share_name from the enter reply. For example, it is share_101_1 while user 1
     * captures in meeting 101.
     */
    private fun shareName(): String = JsonParser.parseString(driver.api("13800000002", "POST", "/api/meeting/enter", mapOf("meeting_id" to "101")))
        .asJsonObject.getAsJsonObject("meeting")["share_name"].asString

    /**
     * Both conditions must hold: the shared panel is visible and the normal window panel is gone.
     */
    private fun shared() = driver.find<View>("trtc_tc_cloud_shared_panel").visibility == View.VISIBLE &&
        driver.find<View>("meeting_window_panel").visibility == View.GONE

    private fun cameraOn() = driver.find<CheckedTextView>("trtc_btn_mute_video").isChecked

    @Test fun shareScreenAsksForOverlayThenCapturesAndStops() {
        enter()
        driver.click("trtc_btn_share_window_panel")
        driver.click("share_screen")
        // Without overlay permission, screen share only shows a prompt.
        assertTrue(driver.texts().contains("屏幕共享需要悬浮窗权限，请在设置中允许"))
        driver.back()
        assertEquals("", shareName())
        // Nothing was recorded on the server, and the camera is left on.
        assertTrue(cameraOn())

        driver.setOverlay(true)
        driver.click("trtc_btn_share_window_panel")
        driver.click("share_screen")
        assertTrue(driver.waitFor { shareMessages == listOf("1:on_main") })
        // Capturing turns the local camera off.
        assertFalse(cameraOn())
        assertEquals("share_101_1", shareName())
        // The share is recorded under share_101_1, yet the sharer's own window keeps its normal
        // panel.
        assertFalse(shared()) // its own share is not shown in the shared panel

        // A host's stop message (7) ends the capture: reported as 2, the camera comes back.
        driver.api("13800000001", "POST", "/api/meeting/send_sys_msg/101",
            mapOf("meeting_id" to "101", "content" to """{"msgtype":7,"sender":"1","reciver":"1","action":"off"}"""))
        assertTrue(driver.waitFor { shareMessages == listOf("1:on_main", "1:off") })
        assertTrue(cameraOn())
        // The label reads as turn-off because the camera is on again.
        assertEquals("关闭摄像头", driver.find<TextView>("trtc_btn_mute_video_txt").text)
        assertEquals("", shareName())

        driver.click("trtc_btn_share_window_panel")
        assertTrue(driver.texts().containsAll(listOf("共享屏幕", "共享文件")))
        driver.click("share_cancel")
        // Cancel closes the share sheet without opening anything.
        assertNull(driver.dialog())
    }

    @Test fun anotherMembersShareShowsInSharedPanelAlsoForLaterEntrant() {
        // The share is set before entry, so the window must pick it up while loading.
        enter { driver.api("13800000002", "POST", "/api/meeting/share/101/1") }
        assertTrue(driver.waitFor { shared() })
        driver.peer("2", "enter")
        driver.api("13800000002", "POST", "/api/meeting/share/101/2")
        // After the share changes on the server, the panel hides and the peer's name appears on
        // screen.
        assertTrue(driver.waitFor { !shared() })
        assertTrue(driver.texts().contains("李娜"))
        driver.api("13800000002", "POST", "/api/meeting/share/101/1")
        driver.api("13800000002", "POST", "/api/meeting/share/101/3")
        // Two further share changes bring the shared panel back.
        assertTrue(driver.waitFor { shared() })
    }

    @Test fun shareFileCapturesAndOpensTheMeetingsFilePage() {
        enter()
        driver.setOverlay(true)
        driver.click("trtc_btn_share_window_panel")
        driver.click("share_file")
        assertTrue(driver.waitFor { driver.top is ShareFileActivity })
        // The file page URL carries the meeting id and the login token as query parameters.
        assertEquals("https://web.meeting.example/dicom?id=101&token=$token", driver.find<WebView>("wv_dicom").url)
        assertEquals("share_101_1", shareName())
        // File share records the same share name and sends the same on_main message as screen
        // share.
        assertTrue(driver.waitFor { shareMessages == listOf("1:on_main") })
    }

    @Test fun dicomViewerLoadsMeetingPageAndBackWalksHistory() {
        enter()
        driver.click("trtc_btn_dicom_panel")
        assertEquals(DicomPreview::class.java, driver.top.javaClass)
        val web = driver.find<WebView>("wv_dicom")
        val first = "https://web.meeting.example/dicom?id=101&token=$token"
        assertEquals(first, web.url)
        // A link followed inside the page loads in the same view; its page reloads itself once.
        val series = "http://web.meeting.example/dicom/series/2"
        // Calls the client's override directly, as a link tap inside the page would.
        web.webViewClient.shouldOverrideUrlLoading(web, series)
        assertEquals(series, web.url)
        // Fills the history of the system WebView inside the wrapper with first, series, series.
        // The test expects one back to land on first, skipping the duplicate entry.
        shadowOf(web.getChildAt(0) as android.webkit.WebView).apply { listOf(first, series, series).forEach { pushEntryToHistory(it) } }
        driver.back()
        assertEquals(DicomPreview::class.java, driver.top.javaClass)
        assertEquals(first, web.url)
        driver.back()
        // A second back leaves the viewer for the meeting window.
        assertEquals(MeetingWindowActivity::class.java, driver.top.javaClass)
    }
}
