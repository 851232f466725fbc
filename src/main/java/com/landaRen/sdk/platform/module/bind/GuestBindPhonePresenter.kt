/*
 * Drives a guest account's phone-binding flow: it checks the number, runs a human-verification
 * step before asking for an SMS captcha, then logs in with that captcha and routes the result.
 * getCaptcha has to succeed before login can run. The captcha response stores the server's action
 * in actionType, which login requires and a failed captcha request clears. After a successful
 * login, the built account becomes SdkConfig's tempAccount, and control goes to reactivation, to
 * real-name binding, or to startBinding. Both requests are added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools

internal class GuestBindPhonePresenter(activity: GuestBindPhoneActivity) : BaseBindPresenter<GuestBindPhoneActivity, GuestBindPhoneModel>(activity, GuestBindPhoneModel()) {

    /**
     * Holds the action from the last successful captcha response. It is empty until then and reset
     * to empty when a request fails, so login refuses to proceed without it.
     */
    var actionType = ""

    fun getCaptcha(mobile: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("invaild_phone"));
            return;
        }

        // The captcha request is sent only from the passed callback, together with the
        // verification header. If verification never passes, nothing is requested.
        ManMachineVerify.verify(mActivity.sdkActivity, "/shield/api/loginCaptcha", "login", null, mobile, null, object : ManMachineVerify.MMVerifyCallback {
            override fun passed(verifyHeader: String?) {
                realGetCaptcha(mobile, verifyHeader)
            }
        })

    }

    private fun realGetCaptcha(mobile: String?, verifyHeader: String?) {
        // The !! holds because getCaptcha rejects an empty mobile before verification starts.
        val subscription = mModel.sendCapcha(mobile!!, verifyHeader)
                .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>(mActivity.sdkActivity) {
                    override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp) {
                        ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("captcha_success"));
                        actionType = loginOrRegistCaptchaResp.action
                        mActivity.getCaptchaSuccess()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Clearing here means an earlier successful captcha can't be reused after
                        // a later request fails.
                        actionType = ""
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("phone_message_request")
                    }

                })
        compositeSubscription.add(subscription)
    }

    fun login(mobile: String?, captcha: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("invaild_phone"));
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("captcha_empty"));
            return;
        }

        // Only exactly six characters pass, so "12345" or "1234567" shows invaild_captcha. The
        // null check also lets captcha be passed as a non-null String to phoneLogin.
        if (captcha == null || captcha.length != 6) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("invaild_captcha"));
            return
        }

        // Blocks login until realGetCaptcha has stored an action.
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("no_captcha"));
            return
        }

        val subscription = mModel.phoneLogin(mobile!!, captcha, actionType)
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>(mActivity.sdkActivity) {
                    override fun call(entity: PhoneLoginEntity) {
                        val account = entity.account.toAccount()
                        account.loginAccount = mobile
                        account.type = 1
                        // The login time is copied from the current account, not taken from the
                        // response.
                        account.loginTime = SdkConfig.getInstance().currentAccount.loginTime
                        // tempAccount is set before branching so the reactivation, real-name and
                        // binding paths all see it. onError clears it again.
                        SdkConfig.getInstance().tempAccount = account
                        // Reactivation takes precedence: the account is also stored as
                        // loggingAccount, and neither the analytics report nor binding happens.
                        if (entity.isReactiveRequired) {
                            SdkConfig.getInstance().loggingAccount = account
                            ReactivateAccountActivity.navigate()
                            return
                        }

                        MDKTools.analysisReport("guest_phone_success");
                        // This path finishes the screen and opens real-name verification with the
                        // captcha, uid and token, naming this activity's class. startBinding is
                        // not called here.
                        if (entity.needBindRealName()) {
                            mActivity.sdkActivity.finish();
                            val intent = Intent();
                            intent.putExtra("code", captcha)
                            intent.putExtra("uid", account.uid)
                            intent.putExtra("token", account.token)
                            RealNameManager.getInstance().open("com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity", intent, 3);
                            return
                        }
                        // Reached only when neither reactivation nor real-name binding is
                        // required; startBinding comes from BaseBindPresenter.
                        startBinding();
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        SdkConfig.getInstance().tempAccount = null;
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("phone_message_request")
                    }
                })
        compositeSubscription.add(subscription)

    }
}
