/*
 * Checks where the app goes on launch, with or without a saved login or a meeting link, and runs
 * the phone sign-in flow with consent and code. It also covers losing the session when the server
 * refuses the token, and the key-value store that holds the login. Every test starts the local API
 * server and a fresh Driver. saved reads the stored login JSON, while on and toast poll until a
 * screen or a toast text shows up.
 */
package com.weldanex.link

import android.app.Activity
import android.widget.TextView
import com.google.gson.Gson
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.utils.KVUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Launch routing, meeting links, phone sign-in, session loss over HTTP, and storage. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SignInTest {
    private lateinit var driver: Driver
    private val phone = "13800000001"
    /**
     * Carries four query parameters, and linkMissingAParameterOpensNothing drops realName from it.
     */
    private val link = "medlink://live.meeting.example?roomid=101&username=guest1&realName=访客&appName=demo"

    @Before fun setUp() {
        Driver.startServer()
        driver = Driver()
    }

    @After fun tearDown() = driver.finish()



    private fun saved(): String = KVUtils.get().getString(Constraint.loginBeanKey, "")
    /**
     * Checks the stack for emptiness before reading top.
     */
    private fun on(cls: Class<out Activity>) = driver.waitFor { driver.stack.isNotEmpty() && cls.isInstance(driver.top) }
    private fun toast(text: String) = driver.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test fun launchRoutesBySavedLogin() {
        // launch returns the top activity, which with no saved login is the sign-in screen.
        assertTrue(driver.launch() is LoginActivity)
        driver.saveLogin()
        driver.launch()
        assertTrue(on(MainActivity::class.java))
    }

    @Test fun phoneSignInWithConsentAndCode() {
        driver.launch()
        assertTrue(driver.texts().contains("用户协议与隐私政策"))
        // Each pair holds the link index within privacy_detail and the text its page must start
        // with.
        for ((tab, opening) in listOf(0 to "医讯互联图服务条款", 1 to "示例企业非常重视隐私问题")) {
            driver.clickLink("privacy_detail", tab)
            assertTrue(driver.top is PrivacyActivity)
            assertTrue(driver.find<TextView>("privacy_content").text.startsWith(opening))
            driver.back()
            assertTrue(driver.top is LoginActivity)
        }
        driver.click("privacy_agree")
        // Agreeing closes the consent dialog.
        assertEquals(null, driver.dialog())
        driver.type("login_phone", phone)
        driver.click("login_send_code")
        assertTrue(toast("验证码已发送"))
        // The code is read from the server's record of sent codes, so it matches whatever the
        // server generated.
        val code = Driver.server.lastCode(phone)!!
        driver.type("login_code", code)
        driver.click("login_submit")
        assertTrue(on(MainActivity::class.java))
        val login = Gson().fromJson(saved(), LoginResponse::class.java)
        assertEquals(phone, login.meta.user.phone)
        // The saved token is the one the server handed out: the meeting list loads with it.
        assertTrue(driver.waitFor { driver.texts().contains("心内科病例讨论") })
    }

    @Test fun signInRefusesEmptyFieldsAndWrongCode() {
        driver.launch()
        driver.click("privacy_agree")
        driver.click("login_send_code")
        // Sending a code with no phone is refused first.
        assertTrue(toast("请输入手机号"))
        driver.type("login_phone", phone)
        driver.click("login_submit")
        // Submitting with a phone but no code is refused.
        assertTrue(toast("请输入手机号和验证码"))
        driver.click("login_send_code")
        assertTrue(toast("验证码已发送"))
        // Types a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        driver.type("login_code", if (Driver.server.lastCode(phone) == "000000") "111111" else "000000")
        driver.click("login_submit")
        assertTrue(toast("验证码错误"))
        assertTrue(driver.top is LoginActivity)
        // A failed sign-in stores nothing under the login key.
        assertEquals("", saved())
    }

    @Test fun meetingLinkSignsInAsGuestAndOpensTheMeeting() {
        driver.launch(link)
        assertTrue(on(MeetingWindowActivity::class.java))
        assertEquals("101", driver.top.intent.getStringExtra("meeting_id"))
        // The link's username is stored as the guest user's phone.
        assertEquals("guest1", Gson().fromJson(saved(), LoginResponse::class.java).meta.user.phone)
        // The server records the link's realName for the meeting.
        assertTrue(driver.api(phone, "GET", "/api/meeting/show/101").contains("访客"))
    }

    @Test fun linkMissingAParameterOpensNothing() {
        driver.launch(link.replace("&realName=访客", ""))
        assertTrue(driver.stack.isEmpty())
        // Neither a screen nor a started intent is left behind.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals("", saved())
    }

    @Test fun failedGuestLoginFallsBackToLaunchRouting() {
        val unknownRoom = link.replace("roomid=101", "roomid=999")
        driver.launch(unknownRoom)
        // With no saved login, a link to an unknown room falls back to the sign-in screen.
        assertTrue(on(LoginActivity::class.java))
        val login = driver.saveLogin()
        driver.launch(unknownRoom)
        assertTrue(on(MainActivity::class.java))
        assertEquals(null, driver.top.intent.getStringExtra("meeting_id"))
        // With a login saved, the same link opens the main screen without a meeting id and leaves
        // the stored login unchanged.
        assertEquals(login, saved())
    }

    @Test fun unauthorisedReplySignsOut() {
        val login = driver.saveLogin()
        val token = Gson().fromJson(login, LoginResponse::class.java).data.token
        // Swaps the token for a same-length replacement and keeps the rest of the stored JSON.
        KVUtils.get().putString(Constraint.loginBeanKey, login.replace(token, "0".repeat(token.length)))
        driver.launch()
        assertTrue(on(LoginActivity::class.java))
        assertEquals(listOf(LoginActivity::class.java), driver.stack.map { it.get().javaClass })
        // The refused token clears the stored login, and only the sign-in screen remains.
        assertEquals("", saved())
    }

    @Test fun keyValueStoreInitialisesOnceAndKeepsNamedStoresApart() {
        val refused = runCatching { KVUtils.init(RuntimeEnvironment.getApplication()) }.exceptionOrNull()
        // A second init throws, and its message is checked.
        assertEquals("已经初始化过KVUtils", refused?.message)
        KVUtils.get("other").putString(Constraint.loginBeanKey, "x")
        assertEquals("", saved())
        // A named store keeps its own value and does not touch the default store.
        assertNotEquals("", KVUtils.get("other").getString(Constraint.loginBeanKey, ""))
    }
}
