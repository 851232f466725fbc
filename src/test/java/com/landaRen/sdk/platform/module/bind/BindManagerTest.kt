/*
 * Drives, under Robolectric, the flows where a guest who starts a pay is sent to bind an account,
 * plus bind screens opened straight from BindManager.instance. Each bind test starts from
 * guestPays, which logs a guest in and issues login_pay so the first screen is
 * GuestBindPhoneActivity. It then runs one bind path and ends in boundAs, which must run only once
 * the bind reached its success screen. boundAs checks that the server-verified uid and token match
 * SdkConfig's current account and that no stored guest row remains.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.InputType
import android.widget.EditText
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.AccountRig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindManagerTest : AccountRig() {
    /** A guest logged in from the game pays; the pay first asks them to bind an account. */
    private fun guestPays(): String {
        val guest = guestLogin()
        // Only amount, product, order id and currency are sent. The bind screen is awaited only
        // after this call, since the pay is what leads there.
        game.invoke("login_pay", """{"amount":600,"product_id":"p1","product_name":"60 crystals","order_id":"o1","currency":"CNY"}""")
        awaitScreen("GuestBindPhoneActivity")
        // The guest's value is returned so boundAs can check that it no longer appears among the
        // stored accounts.
        return guest
    }

    /** The bind ends on the success tips; their OK has the game log the new account in for the pay. */
    private fun boundAs(guest: String) {
        awaitScreen("BindSuccessTipsActivity")
        game.tap("确定")
        // the game's login of the new account asks it to accept the agreement
        waitFor { game.screen().contains("同意") }
        game.tap("同意")
        // A count of 2 means one login_login for the guest and one for the new account. Waiting
        // for the second makes the last combo login below the new account's.
        waitFor { game.results.count { it[0] == "login_login" } == 2 }
        val account = SdkConfig.getInstance().currentAccount
        // The combo login request's data field is itself a JSON string, hence the second parse.
        val verified = JSONObject(backEnd.requests("combo/granter/login/v2/login").last().json().getString("data"))
        // All three values are joined into one string so a mismatch shows them together; guest
        // must read false.
        assertEquals("${account.uid} ${account.token} false", "${verified["uid"]} ${verified["token"]} ${verified["guest"]}")
        // Type 3 is what a guest login stores (LoginManagerTest asserts it), so this checks that
        // neither any guest row nor the old guest's uid is left.
        assertTrue(DBManager.getInstance().allByLoginTime.none { it.type == 3 || it.uid == guest })
    }

    @Test
    fun aGuestBindsAPhoneWithItsSmsCode() {
        val guest = guestPays()
        bindPhone("13800000131")

        boundAs(guest)
        // the pay asks the new account for its real name, then opens the cashier
        realName()
        awaitScreen("PayActivity")
        val account = SdkConfig.getInstance().currentAccount
        assertEquals("13800000131", account.loginAccount)
        // Both notices must carry the new account's uid as aid: one for the mobile bind, one for
        // the real name.
        assertEquals(listOf(account.uid, account.uid), listOf("notify_bind_mobile_account", "notify_real_name_account").map {
            gameHeard(it).getJSONObject("data").getString("aid")
        })
    }

    @Test
    fun aGuestBindsAnEmailAccountWhoseLoginAsksForASafePhoneFirst() {
        // The server account already has an identity card and sets safe_mobile_required. Unlike
        // the other bind tests, this one never calls realName, and its login passes through
        // BindSafePhoneActivity.
        val account = serverAccount("20000032", email = "bind@mail.example").put("identity_card", "11010519491231002X").put("safe_mobile_required", true)
        val guest = guestPays()
        game.tap("绑定邮箱")
        game.type("请输入邮箱", "bind@mail.example")
        game.tap("下一步")
        awaitScreen("BindEmailSinglePwdActivity")
        game.type("请输入密码", "secret")
        game.tap("绑定")
        // the account proves its email, then binds the safe phone
        awaitScreen("VerifyEmailActivity")
        game.tap("获取验证码")
        game.type("请输入验证码", code("bind@mail.example"))
        game.tap("下一步")
        awaitScreen("BindSafePhoneActivity")
        bindPhone("13800000032")

        boundAs(guest)
        awaitScreen("PayActivity")
        // The server record is read after the flow, so this checks that the bind reached the
        // server and not just the screen.
        assertEquals("13800000032", account.getString("safe_mobile"))
    }

    @Test
    fun aGuestRegistersAnEmailWithItsCodeAndRealNameThenBindsIt() {
        val guest = guestPays()
        // the account server's config asks for the email code (this test only)
        SdkConfig.getInstance().initConfig.enableEmailCaptcha = true
        try {
            game.tap("绑定邮箱")
            game.type("请输入邮箱", "new-bind@mail.example")
            game.tap("下一步")
            awaitScreen("BindEmailSinglePwdActivity")
            game.tap("获取验证码")
            game.type("请输入邮箱验证码", code("new-bind@mail.example"))
            // the new password's field takes text from the keyboard
            val password = views((game.activities.last() as SdkActivity).window.decorView).filterIsInstance<EditText>().first { it.hint == "请输入密码" }
            // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags on the
            // field don't affect the check.
            assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType and InputType.TYPE_MASK_CLASS)
            game.type("请输入密码", "secret")
            game.tap("注册并绑定")
        } finally {
            SdkConfig.getInstance().initConfig.enableEmailCaptcha = false
        }
        // realName runs after the finally, when the captcha flag is already off again.
        realName()

        boundAs(guest)
        awaitScreen("PayActivity")
    }

    @Test
    fun anAccountLoginAskingForASafePhoneCountsOnceItIsBound() {
        val account = serverAccount("20000034", mobile = "13800000034").put("safe_mobile_required", true)
        accountLogin("13800000034")
        awaitScreen("BindSafePhoneActivity")
        bindPhone("13800000035")

        // heardLast reads "success" with the uid only after the safe phone is bound.
        assertEquals("success 20000034", heardLast())
        assertEquals("13800000035", account.getString("safe_mobile"))
    }

    @Test
    fun screensNothingOpensStillOpen() {
        // Each call opens its screen with no earlier flow, and each await confirms the screen
        // launched from the call alone.
        BindManager.instance.bindTaptap("mac", "kid")
        awaitScreen("BindTaptapActivity")
        game.tap("关联已有账号")
        awaitScreen("TaptapBindAccountActivity")
        // Passes BindTaptapActivity's class name as the last argument.
        BindManager.instance.bindTaptapbyPhone("mac", "kid", BindTaptapActivity::class.java.name)
        awaitScreen("TaptapBindPhoneActivity")
        BindManager.instance.bindEmailDoublePwd()
        awaitScreen("BindEmailDoublePwdActivity")
    }
}
