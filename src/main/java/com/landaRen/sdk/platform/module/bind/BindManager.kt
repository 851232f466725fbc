/*
 * Singleton that starts the SDK's account-binding flows and passes their results back to the
 * caller's callbacks. Native flows build an Intent for SdkActivity and start it from SdkConfig's
 * current activity. The "model" extra names the activity class that should be shown. Web flows
 * instead load a URL through WebManager, built from a template plus the current account's uid and
 * token. The callbacks and webBindType live on the one instance, so the screens started here can
 * later report back through callback(), callbackFailed(), bindWebFailed() and refreshUserData().
 * Each launcher replaces the stored callback, so only the most recent caller receives results.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.CheckUserStateCallback
import com.landaRen.sdk.platform.callback.VerifyEmailCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ToastUtils

/**
 * The constructor is private, so the holder's single object is the only BindManager.
 */
class BindManager private constructor() {

    private var callback: BindCallback? = null
    /**
     * Starts as the resource text and is reset to it by each call to guestBindPhone(callback).
     */
    private var notice: String? = MDKTools.getString("guest_bind_phone_notice")
    private var bindSafePhoneCallback: BindSafePhoneCallback? = null
    private var verifyEmailCallback: VerifyEmailCallback? = null
    private var webBindCallback: WebBindCallback? = null
    /**
     * Selects which account field getBindWebData reports when bindWebFailed runs; it defaults to
     * the email type.
     */
    private var webBindType: Int = Companion.TYPE_BIND_EMAIL_WEB

    /**
     * A Kotlin object is initialised on its first access, so the one BindManager is created the
     * first time instance is read.
     */
    private object BindManagerHolder {
        private val holder: BindManager = BindManager()

        fun getHolder(): BindManager {
            return holder
        }
    }

    companion object {
        const val TYPE_BIND_EMAIL_WEB = 1
        const val TYPE_BIND_MOBILE_WEB = 2
        const val TYPE_BIND_REALNAME_WEB = 3
        const val TYPE_VERIFY_EMAIL_WEB = 4

        var instance: BindManager = BindManagerHolder.getHolder()
    }

    fun getNotice(): String? {
        return notice
    }

    fun setNotice(notice: String?) {
        this.notice = notice
    }

    fun getBindSafePhoneCallback(): BindSafePhoneCallback? {
        return bindSafePhoneCallback
    }

    fun setBindSafePhoneCallback(bindSafePhoneCallback: BindSafePhoneCallback?) {
        this.bindSafePhoneCallback = bindSafePhoneCallback
    }

    fun getVerifyEmailCallback(): VerifyEmailCallback? {
        return verifyEmailCallback
    }

    fun setVerifyEmailCallback(verifyEmailCallback: VerifyEmailCallback?) {
        this.verifyEmailCallback = verifyEmailCallback
    }

    fun getWebBindCallback(): WebBindCallback? {
        return webBindCallback
    }

    fun setWebBindCallback(webBindCallback: WebBindCallback?) {
        this.webBindCallback = webBindCallback
    }

    fun getWebBindType(): Int {
        return this.webBindType
    }

    fun setWebBindType(webBindType: Int) {
        this.webBindType = webBindType
    }

    /**
     * 绑定手机号
     */
    fun guestBindPhone(callback: BindCallback?, notice: String?) {
        // Order matters: the one-argument overload resets notice to the resource text, so the
        // custom notice must be assigned afterwards. The custom notice is kept even if that
        // overload returns early.
        guestBindPhone(callback)
        this.notice = notice
    }

    /**
     * 绑定手机号
     */
    fun guestBindPhone(callback: BindCallback?) {
        // This failure reaches the caller's callback directly, because the callback has not been
        // stored yet.
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed("please init first")
            return
        }

        this.notice = MDKTools.getString("guest_bind_phone_notice")
        // The callback is kept on the singleton, and callback() and callbackFailed() use it once
        // the bind screen finishes.
        this.callback = callback

        val initManager = InitManager.getInstance()
        // If the SDK is not initialised, the method only logs and returns. No callback is invoked.
        if (!initManager.isInit()) {
            LogUtils.e("invoke guestBindPhone but is not init before!")
            return
        }

        val config = SdkConfig.getInstance()
        // Only an account whose type is 3 opens the bind screen. A missing account or any other
        // type only shows the failure toast.
        if (config.getCurrentAccount() != null &&
                config.getCurrentAccount()?.type == 3) {
            // 访客账号
            val context = SdkConfig.getInstance().getActivity()
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity")
            // NEW_TASK is set for the SdkActivity start. CLEAR_TOP clears any activities above an
            // SdkActivity already in the task, so that one can receive the new model.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            SdkConfig.getInstance().getActivity().startActivity(intent)
        } else {
            ToastUtils.show(SdkConfig.getInstance().getActivity().applicationContext, MDKTools.getString("guest_bind_failed"))
        }
    }

    fun bindEmail() {
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailActivity")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    fun bindEmailSinglePwd(username: String, login: Boolean) {
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
        // The login flag travels under the key bind_single_type, together with the username.
        intent.putExtra("bind_single_type", login)
        intent.putExtra("username", username)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    /**
     * 绑定安全手机号
     * @param uid 用户ID
     * @param token 登录生成的token
     * @param email 用户绑定的安全邮箱
     */
    @JvmOverloads
    fun bindSafePhone(bindSafePhoneCallback: BindSafePhoneCallback? = null, uid: String = "", token: String = "", email: String = "") {
        // The callback is stored before branching. An empty email goes straight to the
        // phone-binding screen. Otherwise the bound email is verified first, and only a successful
        // verification opens the phone screen with the same uid and token. For example,
        // bindSafePhone(cb, "42", "t", "") calls bindMobile("42", "t"). @JvmOverloads gives Java
        // callers overloads that omit trailing arguments.
        this.bindSafePhoneCallback = bindSafePhoneCallback
        if (TextUtils.isEmpty(email)) {
            bindMobile(uid, token)
        } else {
            verifyEmail(object : VerifyEmailCallback {
                override fun onSuccess() {
                    bindMobile(uid, token)
                }

                override fun onFailed() {
                    // The failure is read through instance at the time it fires, so it reaches
                    // whichever safe-phone callback is stored then.
                    instance.getBindSafePhoneCallback()?.onFailed()
                }
            }, uid, token, email)
        }
    }

    /**
     * 主方法：绑定安全手机号
     * @param uid
     * @param token
     */
    private fun bindMobile(uid: String = "", token: String = "") {
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindSafePhoneActivity")
        intent.putExtra("uid", uid)
        intent.putExtra("token", token)
        // Only NEW_TASK is set here. Without CLEAR_TOP, an SdkActivity already open, such as the
        // email verification screen, is not cleared when this one starts.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    /**
     * 主方法：验证已绑定安全邮箱
     * @param verifyEmailCallback
     * @param uid
     * @param token
     * @param email
     */
    private fun verifyEmail(verifyEmailCallback: VerifyEmailCallback? = null, uid: String, token: String, email: String) {
        // Stored so that VerifyEmailActivity can fetch it through getVerifyEmailCallback and
        // report success or failure.
        this.verifyEmailCallback = verifyEmailCallback
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.VerifyEmailActivity")
        intent.putExtra("uid", uid)
        intent.putExtra("token", token)
        intent.putExtra("email", email)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    fun bindEmailDoublePwd() {
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailDoublePwdActivity")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    /**
     * 绑定手机号成功提示
     * @param phone 手机号
     * @param guestId 访客id
     * @param aid 访客第三方账号aid
     * @param token 访客第三方账号token
     */
    fun bindSuccessTips(phone: String, guestId: String?, aid: String?, token: String?) {
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity")
        intent.putExtra("phone", phone)
        // guestId, aid and token may be null and are passed on as extras unchanged.
        intent.putExtra("guest_id", guestId)
        intent.putExtra("aid", aid)
        intent.putExtra("token", token)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    /**
     * 绑定安全邮箱
     */
    fun openBindEmailWeb(callback: WebBindCallback) {
        // The callback and type are set before the login check. They are therefore replaced even
        // when no account exists and nothing is loaded.
        webBindCallback = callback
        webBindType = Companion.TYPE_BIND_EMAIL_WEB

        // With no current account, the user only sees or logs a login_first message, and the web
        // callback is not called.
        if (SdkConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        // The webBindEmail template is filled with uid and then token, in that order, and the
        // result is handed to WebManager.
        WebManager.getInstance().load(
                String.format(
                        MdkDomain.webBindEmail,
                        SdkConfig.getInstance().getCurrentAccount().uid,
                        SdkConfig.getInstance().getCurrentAccount().token
                ),
                "", null, 6, "")
    }

    /**
     * 绑定安全手机
     */
    fun openBindMobileWeb(callback: WebBindCallback) {
        // The same sequence as openBindEmailWeb, but the mobile type is recorded and the
        // webBindMobile template is used.
        webBindCallback = callback
        webBindType = Companion.TYPE_BIND_MOBILE_WEB

        if (SdkConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        WebManager.getInstance().load(
                String.format(
                        MdkDomain.webBindMobile,
                        SdkConfig.getInstance().getCurrentAccount().uid,
                        SdkConfig.getInstance().getCurrentAccount().token
                ),
                "", null, 6, "")
    }

    /**
     * 实名认证
     */
    fun openRealNameWeb(callback: WebBindCallback) {
        // The same sequence as openBindEmailWeb, but the real-name type is recorded and the
        // webBindRealName template is used.
        webBindCallback = callback
        webBindType = Companion.TYPE_BIND_REALNAME_WEB

        if (SdkConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        WebManager.getInstance().load(
                String.format(
                        MdkDomain.webBindRealName,
                        SdkConfig.getInstance().getCurrentAccount().uid,
                        SdkConfig.getInstance().getCurrentAccount().token
                ),
                "", null, 6, "")
    }

    /**
     * 验证已绑定安全邮箱
     */
    fun openVerifyEmailWeb(callback: WebBindCallback) {
        // The same sequence as openBindEmailWeb, but the verify-email type is recorded and the
        // webVerifyEmail template is used.
        webBindCallback = callback
        webBindType = Companion.TYPE_VERIFY_EMAIL_WEB

        if (SdkConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        WebManager.getInstance().load(
                String.format(
                        MdkDomain.webVerifyEmail,
                        SdkConfig.getInstance().getCurrentAccount().uid,
                        SdkConfig.getInstance().getCurrentAccount().token
                ),
                "", null, 6, "")
    }

    /**
     * Exactly one receiver is notified. If a BindCallback is stored, it gets onSuccess(guestId,
     * aid, token). If none is stored, the user-center callback gets the values in the order
     * (guestId, token, aid).
     */
    fun callback(guestId: String?, aid: String?, token: String?) {
        if (callback == null) {
            // 没有绑定回调时，交给用户中心回调
            InitManager.getInstance().callUserCenterCallback(guestId, token, aid)
        }
        callback?.onSuccess(guestId, aid, token)
    }

    fun callbackFailed() {
        // Sends a fixed "bind failed" message. If no bind callback is stored, nothing happens.
        callback?.onFailed("bind failed")
    }

    fun bindWebFailed() {
        // Reports the field for the last web type using the cached current account, because
        // getBindWebData falls back to its defaults. For example, after openBindMobileWeb it
        // returns the account's stored mobile.
        webBindCallback?.onResult(getBindWebData(webBindType))
    }

    /**
     * Asks LoginManager for fresh account state and reports the field that matches the given type.
     * That type comes from the caller, not from webBindType.
     */
    fun refreshUserData(type: Int) {
        LoginManager.getInstance().checkUserState(object : CheckUserStateCallback {
            override fun onResult(email: String?, mobile: String?, idCard: String?, emailVerify: String?) {
                webBindCallback?.onResult(getBindWebData(type, email, mobile, idCard, emailVerify))
            }
        })
    }

    fun bindTaptap(macKey: String, kid: String) {
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindTaptapActivity")
        // The mac_key and kid values are passed to BindTaptapActivity as extras.
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    fun bindTaptapbyPhone(macKey: String, kid: String, backModel: String) {
        val context = SdkConfig.getInstance().getActivity()
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity")
        // back_model is passed through for TaptapBindPhoneActivity to use, alongside mac_key and
        // kid.
        intent.putExtra("back_model", backModel)
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }



    /**
     * 按web绑定类型返回对应的绑定数据，未知类型返回邮箱
     */
    private fun getBindWebData(type: Int,
                               email: String? = SdkConfig.getInstance().getCurrentAccount()?.email,
                               mobile: String? = SdkConfig.getInstance().getCurrentAccount()?.mobile,
                               idcard: String? = SdkConfig.getInstance().getCurrentAccount()?.identityCard,
                               emailVerify: String? = SdkConfig.getInstance().getCurrentAccount()?.emailVerify): String? {
        // Starting from email means any unknown type returns the email. For example, type 3
        // returns idcard and type 5 returns email. The defaults read the current account at call
        // time and become null when there is no account.
        var bindStatus: String? = email
        when (type) {
            TYPE_BIND_EMAIL_WEB -> {
                bindStatus = email
            }
            TYPE_BIND_MOBILE_WEB -> {
                bindStatus = mobile
            }
            TYPE_BIND_REALNAME_WEB -> {
                bindStatus = idcard
            }
            TYPE_VERIFY_EMAIL_WEB ->{
                bindStatus = emailVerify
            }
        }
        return bindStatus
    }
}
