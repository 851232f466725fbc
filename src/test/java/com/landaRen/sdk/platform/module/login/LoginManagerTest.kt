package com.landaRen.sdk.platform.module.login

import backend.BackEnd
import backend.awaitReport
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.logout.LogoutManager
import com.torvinor.support.base.BaseInfo
import console.Game
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginManagerTest {
    private lateinit var backEnd: BackEnd
    private lateinit var game: Game
    private val heard = mutableListOf<String>()
    private val callback = object : LoginCallback {
        override fun onSuccess(uid: String, token: String?, isGuest: Boolean, isNew: Boolean, isCloudLogin: Boolean) {
            heard += "success $uid $isGuest $isNew"
        }

        override fun onFailed(code: Int, msg: String) {
            heard += "failed $code $msg"
        }

        override fun onCancel() {
            heard += "cancel"
        }

        override fun onSwitch() {
            heard += "switch"
        }
    }

    @Before
    fun start() {
        backEnd = BackEnd.start()
        game = Game.start(false)
        game.invoke("info_set_language", "zh-cn")
        // a device of its own: an earlier test may have set the game's device id, which outlives it
        game.invoke("info_set_device_id", null)
        waitFor { BaseInfo.instance.getString("enter_game") != "enter_game" }
        // the SDK's account store outlives a test: start with none stored
        SdkConfig.getInstance().activity = game.activity()
        DBManager.getInstance().allByLoginTime?.forEach { DBManager.getInstance().deleteById(it.id) }
        SdkConfig.getInstance().clearCurrentAccount()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            game.settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("waited in vain")
    }

    /** The game asks to log in and waits for the screen the SDK opens. */
    private fun login() {
        val screens = game.started.size
        MiHoYoSDKProxy.getInstance().login(callback)
        waitFor { game.started.size > screens }
    }

    private fun heardSuccess(): List<String> {
        waitFor { heard.isNotEmpty() }
        return heard.last().split(" ")
    }

    private fun smsCode(phone: String): String {
        waitFor { backEnd.store.containsKey("mdk_code:$phone") }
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

        val (word, uid, guest, isNew) = heardSuccess()
        assertEquals(listOf("success", "false", "true"), listOf(word, guest, isNew))
        assertEquals("Regist", backEnd.requests("loginMobile").last().json().getString("action"))
        assertEquals(uid, DBManager.getInstance().first.uid)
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

        assertEquals(listOf("success", uid, "false", "false"), heardSuccess())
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

        waitFor { game.started.last().getStringExtra("model")!!.endsWith("AccountVerifyActivity") }
        val verify = game.started.last()
        assertEquals("13800000003", verify.getStringExtra("phone"))
        assertTrue((verify.getSerializableExtra("KEY_ENTITY") as PhoneLoginEntity).isDeviceGrantRequired)
        assertTrue(heard.isEmpty())
    }

    @Test
    fun guestLoginShowsTheBindTipsWhoseFastGameLogsIn() {
        login()
        game.tap("快速游戏")
        assertTrue(game.screen().contains("建议绑定手机号"))
        game.tap("快速游戏")

        val (word, _, guest) = heardSuccess()
        assertEquals(listOf("success", "true"), listOf(word, guest))
        assertEquals(3, DBManager.getInstance().first.type)
    }

    @Test
    fun afterLogoutTheStoredAccountLogsInAgainByItself() {
        serverAccount("13800000004", game.invokeReturn("info_get_device_id", null))
        login()
        game.tap("账号登录")
        game.type("手机号/邮箱", "13800000004")
        game.type("请输入密码", "secret-4")
        game.tap("进入游戏")
        heardSuccess()
        var out = ""
        LogoutManager.getInstance().logout(object : LogoutCallback {
            override fun onSuccess() {
                out = "out"
            }

            override fun onFailed(msg: String?) {
                out = "failed $msg"
            }
        })
        assertEquals("out", out)
        assertEquals(null, SdkConfig.getInstance().currentAccount)

        heard.clear()
        login()
        assertEquals(AutoLoginNoticeActivity::class.java.name, game.started.last().getStringExtra("model"))
        assertEquals("success", heardSuccess()[0])
    }

    @Test
    fun phoneRegisterNeedsTheAgreementAccepted() {
        login()
        game.tap("账号登录")
        game.tap("立即注册")
        game.type("请输入手机号", "13800000005")
        game.tap("获取验证码")
        game.type("请输入验证码", smsCode("13800000005"))
        game.tap("注册并登录")
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        agreement().icon!!.performClick()
        game.tap("注册并登录")

        assertEquals(listOf("success", "false", "true"), heardSuccess().let { listOf(it[0], it[2], it[3]) })
    }

    @Test
    fun emailRegisterPassesTheHumanCheckThenAsksForTheRealName() {
        login()
        game.tap("账号登录")
        game.tap("立即注册")
        game.tap("邮箱注册")
        game.type("请输入邮箱", "new@mail.example")
        game.type("请输入密码", "secret-6")
        agreement().icon!!.performClick()
        game.tap("注册并登录")
        assertTrue(game.screen().contains("new@mail.example"))
        game.tap("注册并登录")

        // a new email account binds its real name before the login counts
        waitFor { game.started.last().getStringExtra("model")!!.endsWith("RealNameActivity") }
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
