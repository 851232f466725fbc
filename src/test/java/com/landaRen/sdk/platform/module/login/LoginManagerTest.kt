/*
 * Covers the login screens the SDK opens when the game calls login_login: phone code login,
 * account password login, new-device checks, guest play, auto login after logout, phone and email
 * register, and input mistakes. gameLogin stores the game's result count in since, and loggedIn
 * and game.heard look only past that mark. That way each login in a test is checked against its
 * own result. Server effects are read from backEnd's recorded requests, and local ones from
 * DBManager's stored accounts.
 */
package com.landaRen.sdk.platform.module.login

import backend.awaitReport
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.AccountRig
import com.torvinor.forMDK.heard
import com.torvinor.forMDK.loginHeard
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginManagerTest : AccountRig() {
    /** How many results the game had heard when it last asked to log in. */
    private var since = 0

    /** The game asks to log in (login_login) and waits for the screen the SDK opens. */
    private fun gameLogin() {
        // Taken before the invoke, so a result that arrives during the login still lands after the
        // mark.
        since = game.results.size
        login { game.invoke("login_login", "") }
    }

    /** The game's login_login result (ret 0 checked) once the person accepts the login agreement where it asks. */
    private fun loggedIn(): JSONObject {
        val login = game.loginHeard(since)
        assertEquals(0, login.getInt("ret"))
        return login.getJSONObject("data")
    }

    /** The SDK uid the combo login on the stand-in last verified. */
    private fun verifiedUid() = JSONObject(backEnd.requests("combo/granter/login/v2/login").last().json().getString("data")).getString("uid")

    @Test
    fun phoneLoginRegistersTheNewPhoneWithItsSmsCode() {
        gameLogin()
        game.type("请输入手机号", "13800000001")
        game.tap("获取验证码")
        game.type("请输入验证码", code("13800000001"))
        game.tap("进入游戏")

        val data = loggedIn()
        // Both flags sit in one assert: not a guest, and newly registered because the phone was
        // unknown.
        assertEquals(listOf(false, true), listOf(data.getBoolean("guest"), data.getBoolean("is_new_register")))
        // The loginMobile action "Regist" shows that the SMS login took the register path.
        assertEquals("Regist", backEnd.requests("loginMobile").last().json().getString("action"))
        // The first stored account is the one just logged in. Type 1 is what a phone login stores,
        // where the tests below see 2 for an email register and 3 for a guest.
        assertEquals(verifiedUid(), DBManager.getInstance().first.uid)
        assertEquals(1, DBManager.getInstance().first.type)
        // the channel-login stage reached the trace upload
        backEnd.awaitReport("trace") { JSONObject(it.getJSONObject("uploadContent").getJSONObject("loginfo").getString("cBody")).getInt("stage") == 4 }
    }

    @Test
    fun accountLoginSendsTheEncryptedPassword() {
        // The server account is created first so that the password login finds it.
        val uid = serverAccount("70000002", mobile = "13800000002").getString("uid")
        gameLogin()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000002")
        game.type("请输入密码", "secret-2")
        game.tap("进入游戏")

        val data = loggedIn()
        assertEquals(listOf(uid, false, false), listOf(verifiedUid(), data.getBoolean("guest"), data.getBoolean("is_new_register")))
        // Only inequality is checked: the request must not carry the typed password as it was
        // typed.
        assertNotEquals("secret-2", backEnd.requests("mdk/shield/api/login").last().json().getString("password"))
    }

    @Test
    fun accountLoginFromANewDeviceOpensTheDeviceCheckWithTheLoginAnswer() {
        // The account is registered with a different device, so this device is new to it.
        serverAccount("70000003", mobile = "13800000003", device = "another-device")
        gameLogin()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000003")
        game.type("请输入密码", "secret-3")
        game.tap("进入游戏")

        // The started intent's model extra names the screen the SDK hosts. Waiting on it keeps the
        // test from racing the login answer.
        waitFor { game.started.last().getStringExtra("model")!!.endsWith("AccountVerifyActivity") }
        val verify = game.started.last()
        assertEquals("13800000003", verify.getStringExtra("phone"))
        // The entity from the login answer is passed through with isDeviceGrantRequired set.
        assertTrue((verify.getSerializableExtra("KEY_ENTITY") as PhoneLoginEntity).isDeviceGrantRequired)
        // No login_login result yet: the game hears nothing while the device check is open.
        assertNull(game.heard("login_login", since))
    }

    @Test
    fun guestLoginShowsTheBindTipsWhoseFastGameLogsIn() {
        gameLogin()
        // The first tap opens the bind tips; the same label on the tips is then tapped to log in.
        game.tap("快速游戏")
        assertTrue(game.screen().contains("建议绑定手机号"))
        game.tap("快速游戏")

        assertTrue(loggedIn().getBoolean("guest"))
        assertEquals(3, DBManager.getInstance().first.type)
    }

    @Test
    fun afterLogoutTheStoredAccountLogsInAgainByItself() {
        val uid = serverAccount("70000004", mobile = "13800000004").getString("uid")
        gameLogin()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000004")
        game.type("请输入密码", "secret-4")
        game.tap("进入游戏")
        loggedIn()
        // before marks the result count, so the logout result is looked for only among the later
        // ones.
        val before = game.results.size
        game.invoke("login_logout", "")
        // Logout waits for this confirmation.
        game.tap("确定")
        waitFor { game.heard("login_logout", before) != null }
        assertEquals(0, game.heard("login_logout", before)!!.getInt("ret"))
        assertNull(SdkConfig.getInstance().currentAccount)

        gameLogin()
        // The second login goes through AutoLoginNoticeActivity with no input and verifies the
        // same uid.
        assertEquals(AutoLoginNoticeActivity::class.java.name, game.started.last().getStringExtra("model"))
        loggedIn()
        assertEquals(uid, verifiedUid())
    }

    @Test
    fun phoneRegisterNeedsTheAgreementAccepted() {
        gameLogin()
        game.tap("账号登录")
        game.tap("立即注册")
        game.type("请输入手机号", "13800000005")
        game.tap("获取验证码")
        game.type("请输入验证码", code("13800000005"))
        // The first click unticks the agreement, so the register is blocked with a toast; the
        // second click ticks it again and the register goes through.
        view(UserAgreementView::class.java).icon!!.performClick()
        game.tap("注册并登录")
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        view(UserAgreementView::class.java).icon!!.performClick()
        game.tap("注册并登录")

        val data = loggedIn()
        assertEquals(listOf(false, true), listOf(data.getBoolean("guest"), data.getBoolean("is_new_register")))
    }

    @Test
    fun emailRegisterPassesTheHumanCheckThenAsksForTheRealName() {
        gameLogin()
        game.tap("账号登录")
        game.tap("立即注册")
        game.tap("邮箱注册")
        game.type("请输入邮箱", "new@mail.example")
        game.type("请输入密码", "secret-6")
        game.tap("注册并登录")
        // The first tap shows a screen with the email on it; the second tap registers.
        assertTrue(game.screen().contains("new@mail.example"))
        game.tap("注册并登录")

        // a new email account binds its real name before the login counts
        waitFor { game.started.last().getStringExtra("model")!!.endsWith("RealNameActivity") }
        // A non-empty geetest_validate in registByEmail shows that the human check ran first.
        assertTrue(backEnd.requests("registByEmail").last().json().getString("geetest_validate").isNotEmpty())
        assertEquals("new@mail.example", SdkConfig.getInstance().currentAccount.loginAccount)
        assertEquals(2, DBManager.getInstance().first.type)
    }

    @Test
    fun accountLoginWithAnUnknownPhoneOffersToRegisterIt() {
        gameLogin()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000007")
        game.type("请输入密码", "secret-7")
        game.tap("进入游戏")
        assertTrue(game.screen().contains("该手机号尚未注册"))
        game.tap("去注册")

        assertEquals("com.landaRen.sdk.platform.module.register.PhoneRegisterActivity", game.started.last().getStringExtra("model"))
    }

    @Test
    fun mistakesAreToldAndNothingIsSent() {
        // Requests to both login endpoints are counted before any input, so a request from any of
        // the three mistakes would change the total.
        val sent = backEnd.requests("loginMobile").size + backEnd.requests("mdk/shield/api/login").size
        gameLogin()
        // An empty phone, a three-digit code, and an account login with no password each stop at a
        // toast.
        game.tap("进入游戏")
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        game.type("请输入手机号", "13800000008")
        game.type("请输入验证码", "123")
        game.tap("进入游戏")
        assertEquals("验证码为6位数字", ShadowToast.getTextOfLatestToast())
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000008")
        game.tap("进入游戏")
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())

        assertEquals(sent, backEnd.requests("loginMobile").size + backEnd.requests("mdk/shield/api/login").size)
    }
}
