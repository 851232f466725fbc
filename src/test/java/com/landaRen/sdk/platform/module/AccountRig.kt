package com.landaRen.sdk.platform.module

import android.view.View
import android.view.ViewGroup
import backend.BackEnd
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout
import com.torvinor.forMDK.heard
import com.torvinor.forMDK.loginHeard
import com.torvinor.forMDK.waitFor
import com.torvinor.support.base.BaseInfo
import console.Game
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before

/**
 * The game with the SDK's screens, the back-end stand-in, and what the login callback heard; the
 * account services' tests start from here.
 */
abstract class AccountRig {
    lateinit var backEnd: BackEnd
    lateinit var game: Game
    val heard = mutableListOf<String>()
    val callback = object : LoginCallback {
        override fun onSuccess(uid: String, token: String?, isGuest: Boolean, isNew: Boolean, isCloudLogin: Boolean) {
            heard += "success $uid"
        }

        override fun onFailed(code: Int, msg: String) {
            heard += "failed $code"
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
        // the login module loads its channel (MDKModule) for the env
        game.invoke("all_set_env", "0")
        game.invoke("info_set_language", "zh-cn")
        // a device of its own: an earlier test may have set the game's device id, which outlives it
        game.invoke("info_set_device_id", null)
        waitFor { BaseInfo.instance.getString("enter_game") != "enter_game" }
        SdkConfig.getInstance().activity = game.activity()
        DBManager.getInstance().allByLoginTime?.forEach { DBManager.getInstance().deleteById(it.id) }
        SdkConfig.getInstance().clearCurrentAccount()
    }

    fun waitFor(condition: () -> Boolean) = game.waitFor(condition)

    /** An account the account server holds, known on this device unless another is given. */
    fun serverAccount(uid: String, mobile: String = "", email: String = "", device: String? = null): JSONObject {
        val account = JSONObject().put("uid", uid).put("mobile", mobile).put("email", email)
            .put("devices", JSONArray().put(device ?: game.invokeReturn("info_get_device_id", null)))
        backEnd.store["mdk_account:$uid"] = account
        if (mobile.isNotEmpty()) backEnd.store["mdk_mobile:$mobile"] = uid
        if (email.isNotEmpty()) backEnd.store["mdk_email:$email"] = uid
        return account
    }

    /** The game asks to log in and waits for the screen the SDK opens. */
    fun login(ask: () -> Unit = { MiHoYoSDKProxy.getInstance().login(callback) }) {
        val screens = game.started.size
        ask()
        waitFor { game.started.size > screens }
    }

    /** The game asks to log in; the account logs in with its name and password. */
    fun accountLogin(name: String) {
        login()
        passwordLogin(name)
    }

    /** On the login screen the account logs in with its name and password. */
    fun passwordLogin(name: String) {
        game.tap("账号登录")
        game.type("手机号/邮箱", name)
        game.type("请输入密码", "secret")
        game.tap("进入游戏")
    }

    /** The account (known on another device) logs in here and passes the new-device check. */
    fun newDeviceLogin(account: JSONObject): JSONObject {
        val mobile = account.getString("mobile")
        accountLogin(mobile)
        awaitScreen("AccountVerifyActivity")
        view(AccountVerifyLayout::class.java).captchaInput!!.tvCode.performClick()
        game.type("获取验证码", code(mobile))
        game.tap("进入游戏")
        return account
    }

    /** The game logs in (login_login, as its pay needs); the person plays as a guest. */
    fun guestLogin(): String {
        login { game.invoke("login_login", "") }
        game.tap("快速游戏")
        game.tap("快速游戏")
        game.loginHeard(0)
        return SdkConfig.getInstance().currentAccount.uid
    }

    /** The game's latest result under this name (waiting for it), as JSON. */
    fun gameHeard(name: String): JSONObject {
        waitFor { game.heard(name, 0) != null }
        return game.heard(name, 0)!!
    }

    /** The real-name screen opened; the person gives their name and identity card. */
    fun realName() {
        awaitScreen("RealNameActivity")
        game.type("请输入真实姓名", "张三")
        game.type("请输入身份证号", "11010519491231002X")
        game.tap("提交认证")
    }

    /** On a bind screen the person binds this phone with the code sent to it. */
    fun bindPhone(mobile: String) {
        game.type("请输入手机号", mobile)
        game.tap("获取验证码")
        game.type("请输入验证码", code(mobile))
        game.tap("绑定")
    }

    /** The code the stand-in sent (by SMS or email). */
    fun code(to: String): String {
        waitFor { backEnd.store.containsKey("mdk_code:$to") }
        return backEnd.store["mdk_code:$to"] as String
    }

    fun heardLast(): String {
        waitFor { heard.isNotEmpty() }
        return heard.last()
    }

    fun model(): String? = game.started.last().getStringExtra("model")

    fun awaitScreen(model: String) = waitFor { (game.activities.last() as? SdkActivity)?.baseModel?.javaClass?.simpleName == model }

    /** Taps the top page's header icon: mIvBack or mIvClose. */
    fun header(icon: String) {
        val field = com.landaRen.sdk.platform.common.view.SimpleLayout::class.java.getDeclaredField(icon)
        field.isAccessible = true
        (field.get(view(com.landaRen.sdk.platform.common.view.SimpleLayout::class.java)) as View).performClick()
        game.settle()
    }

    /** The top screen's view of this type. */
    fun <T : View> view(type: Class<T>): T = views((game.activities.last() as SdkActivity).window.decorView).filterIsInstance(type).first()

    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
