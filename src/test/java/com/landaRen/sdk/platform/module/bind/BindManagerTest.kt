package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.AccountRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindManagerTest : AccountRig() {
    private var bound = ""
    private val bindCallback = object : BindCallback {
        override fun onSuccess(guestId: String?, aid: String?, token: String?) {
            bound = "$guestId $aid $token"
        }

        override fun onFailed(msg: String?) {
            bound = "failed $msg"
        }
    }

    /** The guest's bind ends on the success tips; their OK tells the caller the new account. */
    private fun boundAs(guest: String) {
        awaitScreen("BindSuccessTipsActivity")
        game.tap("确定")
        val account = SdkConfig.getInstance().currentAccount
        assertEquals("$guest ${account.uid} ${account.token}", bound)
        assertTrue(DBManager.getInstance().allByLoginTime.none { it.type == 3 })
    }

    @Test
    fun aGuestBindsAPhoneWithItsSmsCode() {
        val guest = guestLogin()
        BindManager.instance.guestBindPhone(bindCallback)
        awaitScreen("GuestBindPhoneActivity")
        game.type("请输入手机号", "13800000031")
        game.tap("获取验证码")
        game.type("请输入验证码", code("13800000031"))
        game.tap("绑定")

        boundAs(guest)
        assertEquals("13800000031", SdkConfig.getInstance().currentAccount.loginAccount)
    }

    @Test
    fun aGuestBindsAnEmailAccountWhoseLoginAsksForASafePhoneFirst() {
        val guest = guestLogin()
        val account = serverAccount("20000032", email = "bind@mail.example").put("identity_card", "11010519491231002X").put("safe_mobile_required", true)
        BindManager.instance.guestBindPhone(bindCallback)
        awaitScreen("GuestBindPhoneActivity")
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
        game.type("请输入手机号", "13800000032")
        game.tap("获取验证码")
        game.type("请输入验证码", code("13800000032"))
        game.tap("绑定")

        boundAs(guest)
        assertEquals("13800000032", account.getString("safe_mobile"))
    }

    @Test
    fun aGuestRegistersAnEmailWithItsCodeAndRealNameThenBindsIt() {
        val guest = guestLogin()
        // the account server's config asks for the email code (this test only)
        SdkConfig.getInstance().initConfig.enableEmailCaptcha = true
        try {
            BindManager.instance.guestBindPhone(bindCallback)
            awaitScreen("GuestBindPhoneActivity")
            game.tap("绑定邮箱")
            game.type("请输入邮箱", "new-bind@mail.example")
            game.tap("下一步")
            awaitScreen("BindEmailSinglePwdActivity")
            game.tap("获取验证码")
            game.type("请输入邮箱验证码", code("new-bind@mail.example"))
            game.type("请输入密码", "secret")
            game.tap("注册并绑定")
        } finally {
            SdkConfig.getInstance().initConfig.enableEmailCaptcha = false
        }
        awaitScreen("RealNameActivity")
        game.type("请输入真实姓名", "张三")
        game.type("请输入身份证号", "11010519491231002X")
        game.tap("提交认证")

        boundAs(guest)
    }

    @Test
    fun anAccountLoginAskingForASafePhoneCountsOnceItIsBound() {
        val account = serverAccount("20000034", mobile = "13800000034").put("safe_mobile_required", true)
        accountLogin("13800000034")
        awaitScreen("BindSafePhoneActivity")
        game.type("请输入手机号", "13800000035")
        game.tap("获取验证码")
        game.type("请输入验证码", code("13800000035"))
        game.tap("绑定")

        assertEquals("success 20000034", heardLast())
        assertEquals("13800000035", account.getString("safe_mobile"))
    }

    @Test
    fun withNoBindCallbackTheUserCenterNoticeHearsGuestTokenAndAccount() {
        var notice = ""
        MiHoYoSDKProxy.getInstance().init(object : InitCallback {
            override fun onSuccess() {}

            override fun onBindUserCenterNotify(uid: String?, token: String?, aid: String?) {
                notice = "$uid $token $aid"
            }
        })
        BindManager.instance.guestBindPhone(null)
        BindManager.instance.bindSuccessTips("13800000036", "90000001", "20000036", "token-36")
        awaitScreen("BindSuccessTipsActivity")
        game.tap("确定")

        assertEquals("90000001 token-36 20000036", notice)
    }

    @Test
    fun screensNothingOpensStillOpen() {
        BindManager.instance.bindTaptap("mac", "kid")
        awaitScreen("BindTaptapActivity")
        game.tap("关联已有账号")
        awaitScreen("TaptapBindAccountActivity")
        BindManager.instance.bindTaptapbyPhone("mac", "kid", BindTaptapActivity::class.java.name)
        awaitScreen("TaptapBindPhoneActivity")
        BindManager.instance.bindEmailDoublePwd()
        awaitScreen("BindEmailDoublePwdActivity")
    }
}
