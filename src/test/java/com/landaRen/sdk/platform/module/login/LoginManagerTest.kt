package com.landaRen.sdk.platform.module.login

import backend.BackEnd
import backend.awaitReport
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.torvinor.forMDK.heard
import com.torvinor.forMDK.loginHeard
import com.torvinor.forMDK.waitFor
import com.torvinor.support.base.BaseInfo
import console.Game
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginManagerTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    /** How many results the game had heard when it last asked to log in. */
    private var since = 0

    @Before
    fun start() {
        backEnd = BackEnd.start()
        game = Game.start(false)
        game.invoke("all_set_env", "0")
        game.invoke("info_set_language", "zh-cn")
        // a device of its own: an earlier test may have set the game's device id, which outlives it
        game.invoke("info_set_device_id", null)
        game.waitFor { BaseInfo.instance.getString("enter_game") != "enter_game" }
        // the SDK's account store outlives a test: start with none stored
        SdkConfig.getInstance().activity = game.activity()
        DBManager.getInstance().allByLoginTime?.forEach { DBManager.getInstance().deleteById(it.id) }
        SdkConfig.getInstance().clearCurrentAccount()
    }

    /** The game asks to log in and waits for the screen the SDK opens. */
    private fun login() {
        val screens = game.started.size
        since = game.results.size
        game.invoke("login_login", "")
        game.waitFor { game.started.size > screens }
    }

    /** The game's login_login result (ret 0 checked) once the person accepts the login agreement where it asks. */
    private fun loggedIn(): JSONObject {
        val login = game.loginHeard(since)
        assertEquals(0, login.getInt("ret"))
        return login.getJSONObject("data")
    }

    /** The SDK uid the combo login on the stand-in last verified. */
    private fun verifiedUid() = JSONObject(backEnd.requests("combo/granter/login/v2/login").last().json().getString("data")).getString("uid")

    private fun smsCode(phone: String): String {
        game.waitFor { backEnd.store.containsKey("mdk_code:$phone") }
        return backEnd.store["mdk_code:$phone"] as String
    }

    /** An account the server holds, registered on the phone from another device. */
    private fun serverAccount(phone: String, device: String): String {
        val uid = "7$phone".takeLast(8)
        backEnd.store["mdk_account:$uid"] = JSONObject().put("uid", uid).put("mobile", phone).put("email", "").put("devices", JSONArray().put(device))
        backEnd.store["mdk_mobile:$phone"] = uid
        return uid
    }

    @Test
    fun phoneLoginRegistersTheNewPhoneWithItsSmsCode() {
        login()
        game.type("请输入手机号", "13800000001")
        game.tap("获取验证码")
        game.type("请输入验证码", smsCode("13800000001"))
        game.tap("进入游戏")

        val data = loggedIn()
        assertEquals(listOf(false, true), listOf(data.getBoolean("guest"), data.getBoolean("is_new_register")))
        assertEquals("Regist", backEnd.requests("loginMobile").last().json().getString("action"))
        assertEquals(verifiedUid(), DBManager.getInstance().first.uid)
        assertEquals(1, DBManager.getInstance().first.type)
        // the channel-login stage reached the trace upload
        backEnd.awaitReport("trace") { JSONObject(it.getJSONObject("uploadContent").getJSONObject("loginfo").getString("cBody")).getInt("stage") == 4 }
    }

    @Test
    fun accountLoginSendsTheEncryptedPassword() {
        val uid = serverAccount("13800000002", game.invokeReturn("info_get_device_id", null))
        login()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000002")
        game.type("请输入密码", "secret-2")
        game.tap("进入游戏")

        val data = loggedIn()
        assertEquals(listOf(uid, false, false), listOf(verifiedUid(), data.getBoolean("guest"), data.getBoolean("is_new_register")))
        assertNotEquals("secret-2", backEnd.requests("mdk/shield/api/login").last().json().getString("password"))
    }

    @Test
    fun accountLoginFromANewDeviceOpensTheDeviceCheckWithTheLoginAnswer() {
        serverAccount("13800000003", "another-device")
        login()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000003")
        game.type("请输入密码", "secret-3")
        game.tap("进入游戏")

        game.waitFor { game.started.last().getStringExtra("model")!!.endsWith("AccountVerifyActivity") }
        val verify = game.started.last()
        assertEquals("13800000003", verify.getStringExtra("phone"))
        assertTrue((verify.getSerializableExtra("KEY_ENTITY") as PhoneLoginEntity).isDeviceGrantRequired)
        assertNull(game.heard("login_login", since))
    }

    @Test
    fun guestLoginShowsTheBindTipsWhoseFastGameLogsIn() {
        login()
        game.tap("快速游戏")
        assertTrue(game.screen().contains("建议绑定手机号"))
        game.tap("快速游戏")

        assertTrue(loggedIn().getBoolean("guest"))
        assertEquals(3, DBManager.getInstance().first.type)
    }

    @Test
    fun afterLogoutTheStoredAccountLogsInAgainByItself() {
        val uid = serverAccount("13800000004", game.invokeReturn("info_get_device_id", null))
        login()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000004")
        game.type("请输入密码", "secret-4")
        game.tap("进入游戏")
        loggedIn()
        val heard = game.results.size
        game.invoke("login_logout", "")
        game.tap("确定")
        game.waitFor { game.heard("login_logout", heard) != null }
        assertEquals(0, game.heard("login_logout", heard)!!.getInt("ret"))
        assertNull(SdkConfig.getInstance().currentAccount)

        login()
        assertEquals(AutoLoginNoticeActivity::class.java.name, game.started.last().getStringExtra("model"))
        loggedIn()
        assertEquals(uid, verifiedUid())
    }

    @Test
    fun phoneRegisterNeedsTheAgreementAccepted() {
        login()
        game.tap("账号登录")
        game.tap("立即注册")
        game.type("请输入手机号", "13800000005")
        game.tap("获取验证码")
        game.type("请输入验证码", smsCode("13800000005"))
        agreement().icon!!.performClick()
        game.tap("注册并登录")
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        agreement().icon!!.performClick()
        game.tap("注册并登录")

        val data = loggedIn()
        assertEquals(listOf(false, true), listOf(data.getBoolean("guest"), data.getBoolean("is_new_register")))
    }

    @Test
    fun emailRegisterPassesTheHumanCheckThenAsksForTheRealName() {
        login()
        game.tap("账号登录")
        game.tap("立即注册")
        game.tap("邮箱注册")
        game.type("请输入邮箱", "new@mail.example")
        game.type("请输入密码", "secret-6")
        game.tap("注册并登录")
        assertTrue(game.screen().contains("new@mail.example"))
        game.tap("注册并登录")

        // a new email account binds its real name before the login counts
        game.waitFor { game.started.last().getStringExtra("model")!!.endsWith("RealNameActivity") }
        assertTrue(backEnd.requests("registByEmail").last().json().getString("geetest_validate").isNotEmpty())
        assertEquals("new@mail.example", SdkConfig.getInstance().currentAccount.loginAccount)
        assertEquals(2, DBManager.getInstance().first.type)
    }

    @Test
    fun accountLoginWithAnUnknownPhoneOffersToRegisterIt() {
        login()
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
        val sent = backEnd.requests("loginMobile").size + backEnd.requests("mdk/shield/api/login").size
        login()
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

    private fun agreement(): UserAgreementView {
        fun find(view: android.view.View): UserAgreementView? = view as? UserAgreementView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find((game.activities.last() as SdkActivity).window.decorView)!!
    }
}
