/*
 * Robolectric tests of the main screen against the test server. signedIn stores a login, launches,
 * and waits for the first upcoming page. The helpers pick the meeting ViewPager's pages by
 * position, read rows from MeetingListAdapter's data, and swipe the refresh layout to push for
 * more or pull to refresh. Pagination is checked by counting rows: five on the first page and two
 * on the second.
 */
package com.weldanex.link

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.weldanex.link.adapter.MeetingListAdapter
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

/** The main screen, upcoming and finished lists, meeting tabs, mine tab and privacy screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainScreenTest {
    private lateinit var driver: Driver
    private val phone = "13800000001"

    @Before fun setUp() {
        Driver.startServer()
        driver = Driver()
    }

    @After fun tearDown() = driver.finish()


    /** Saves a login as LoginActivity does, then launches to the main screen with its list loaded. */
    private fun signedIn() {
        driver.saveLogin(phone)
        driver.launch()
        assertTrue(driver.waitFor { driver.top is MainActivity && rows(0).isNotEmpty() })
    }

    private fun pager() = driver.find<ViewPager>("meeting_pager")
    private fun tabs() = driver.find<TabLayout>("meeting_title_tab")
    /**
     * ViewPager children are not kept in page order, so they are sorted by left edge to pick the
     * n-th page.
     */
    private fun list(page: Int): RecyclerView =
        (0 until pager().childCount).map { pager().getChildAt(it) }.sortedBy { it.left }[page].findViewById(R.id.meeting_ready_list)
    /**
     * The !! fails when row i has not been laid out yet.
     */
    private fun row(page: Int, i: Int, id: Int) = list(page).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id)
    private fun rows(page: Int): List<String> = (list(page).adapter as MeetingListAdapter).data.map { it.name }

    /** Drags the upcoming list (dy < 0 pushes up, dy > 0 pulls down) until the condition holds. */
    private fun drag(dy: Float, until: () -> Boolean) {
        // Swipes only while the condition is still false, at most six times, then waits for it.
        repeat(6) { if (!until()) driver.swipe("meeting_list_ready_refresh", 0f, dy) }
        assertTrue(driver.waitFor(until))
    }

    @Test fun overlayPromptOpensSettingsAndTabsSwitch() {
        signedIn()
        // The overlay op is not granted here, so checkFloatWindow has shown its prompt.
        val prompt = driver.dialog() as AlertDialog
        assertTrue(driver.texts().contains("屏幕共享需要悬浮窗权限，请在设置中允许"))
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle(20)
        // The positive button starts the overlay settings intent, which Robolectric records
        // without opening settings.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(driver.app as Application).peekNextStartedActivity().action)
        driver.settle()
        driver.click("mine_tab")
        assertTrue(driver.texts().containsAll(listOf(phone, "退出登录")))
        driver.click("meeting_tab")
        assertTrue(driver.texts().contains("待开始"))
        assertFalse(driver.texts().contains("退出登录"))
    }

    @Test fun incomingMeetingIdOpensTheMeetingWithoutOverlayPrompt() {
        // With the overlay op allowed, checkFloatWindow returns before building its dialog.
        driver.setOverlay(true)
        signedIn()
        assertNull(driver.dialog())
        // The link's roomid parameter becomes the meeting window's meeting_id extra.
        driver.launch("medlink://live.meeting.example?roomid=104&username=guest1&realName=访客&appName=demo")
        assertTrue(driver.waitFor { driver.top is MeetingWindowActivity })
        assertEquals("104", driver.top.intent.getStringExtra("meeting_id"))
    }

    @Test fun upcomingRowsLoadMoreRefreshAndStart() {
        signedIn()
        assertEquals(listOf("心内科病例讨论", "影像科读片会", "术前讨论", "远程会诊：神经外科", "护理质控周会"), rows(0))
        fun text(i: Int, id: Int) = (row(0, i, id) as TextView).text.toString()
        // The customer line is the host's name with (主持人), then the other members joined by 、.
        assertEquals(listOf("心内科病例讨论", "视频直播会议", "张明(主持人)：李娜、Wang Qiang", "2026-12-18 09:00:00", "直播中"),
            listOf(R.id.meeting_name, R.id.meeting_type, R.id.meeting_customer, R.id.meeting_begin_time, R.id.meeting_status).map { text(0, it) })
        assertEquals("未开始", text(1, R.id.meeting_status))
        val firstPage = rows(0)
        // One push loads page 2, and its two rows are appended after the first five.
        drag(-300f) { rows(0).size == 7 }
        assertEquals(listOf("规培教学查房", "多学科联合会诊"), rows(0).drop(5))
        // On the last page another push fetches nothing, and the footer is let go (refresh works).
        drag(-300f) { !list(0).canScrollVertically(1) }
        // A push past the last page adds nothing.
        driver.swipe("meeting_list_ready_refresh", 0f, -300f)
        assertEquals(7, rows(0).size)
        // A pull refresh drops the appended rows and reloads page 1 only.
        drag(300f) { rows(0).size == 5 }
        // Lets any late reply land before the rows are compared.
        driver.idle(500)
        assertEquals(firstPage, rows(0))
        driver.clickItem("meeting_ready_list", 1, "meeting_start")
        assertTrue(driver.top is MeetingWindowActivity)
        // Row 1 is meeting 102, and its 未开始 status does not stop it from starting.
        assertEquals("102", driver.top.intent.getStringExtra("meeting_id"))
    }

    @Test fun loadMoreBeforeAnyReplyAndAfterAFailedPageSkipsNothing() {
        driver.saveLogin(phone)
        Driver.server.stop()
        driver.launch()
        // The server is down during the launch, so the first page request fails and the list stays
        // empty.
        assertTrue(driver.top is MainActivity && rows(0).isEmpty())
        // No reply yet: the push asks for nothing and lets the footer go, so a pull refreshes.
        driver.swipe("meeting_list_ready_refresh", 0f, -300f)
        Driver.startServer()
        driver.saveLogin(phone)
        drag(300f) { rows(0).size == 5 }
        // Pushes while the server is away fail; the next one after it is back fetches page 2.
        Driver.server.stop()
        // Three pushes fail while the server is down. Getting 7 rows from the next push shows that
        // the failures did not move past page 2.
        repeat(3) { driver.swipe("meeting_list_ready_refresh", 0f, -300f) }
        Driver.startServer()
        driver.saveLogin(phone)
        drag(-300f) { rows(0).size == 7 }
    }

    @Test fun meetingTabsFollowThePagerAndFinishedRowsHaveNoActions() {
        signedIn()
        // A tab counts as selected when its indicator view is visible.
        fun lit(i: Int) = tabs().getTabAt(i)!!.view.findViewById<View>(R.id.tab_item_indicator).visibility == View.VISIBLE
        assertTrue(lit(0) && !lit(1))
        tabs().getTabAt(1)!!.view.performClick()
        driver.settle()
        assertEquals(1, pager().currentItem)
        assertTrue(lit(1) && !lit(0))
        assertEquals(listOf("科室年终总结", "急诊病例回顾", "新技术培训", "基层转诊对接会", "疑难病例会诊"), rows(1))
        // Rows of the finished list hide their action panel.
        assertEquals(View.GONE, row(1, 0, R.id.meeting_action_panel).visibility)
        // Swiping right goes back one page, and the tabs follow the pager.
        driver.swipe("meeting_pager", 400f, 0f)
        assertEquals(0, pager().currentItem)
        assertEquals(0, tabs().selectedTabPosition)
        assertTrue(lit(0) && !lit(1))
    }

    @Test fun mineTabLogoutAndPrivacy() {
        signedIn()
        driver.click("mine_tab")
        driver.click("user_pravicy")
        assertTrue(driver.top is PrivacyActivity)
        val text = { driver.find<TextView>("privacy_content").text.toString() }
        assertTrue(text().startsWith("医讯互联图服务条款"))
        driver.find<TabLayout>("privacy_title_tab").getTabAt(1)!!.view.performClick()
        assertTrue(text().startsWith("示例企业非常重视隐私问题"))
        val toolbar = driver.find<Toolbar>("tb_head")
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The toolbar's first ImageButton is its navigation button, which closes the privacy
        // screen.
        driver.settle()
        assertTrue(driver.top is MainActivity)
        driver.click("user_log_out")
        assertTrue(driver.texts().containsAll(listOf("提示", "确定退出登陆？")))
        // Cancel keeps the user signed in on the main screen. Confirm clears the saved login and
        // opens the sign-in screen.
        driver.click("dialog_cancel")
        assertNull(driver.dialog())
        assertTrue(driver.top is MainActivity)
        driver.click("user_log_out")
        driver.click("dialog_confirm")
        assertTrue(driver.top is LoginActivity)
        assertEquals("", KVUtils.get().getString(Constraint.loginBeanKey, ""))
    }
}
