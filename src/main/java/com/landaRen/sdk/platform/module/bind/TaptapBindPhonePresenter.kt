/*
 * Runs a phone-number login that ends by binding a third-party session, then sends the user to
 * real-name steps or finishes the login. getCaptcha passes a human-machine check before asking for
 * an SMS code, and the action returned with that code is kept in actionType. taptapBind will not
 * log in until actionType is set. A successful phone login stores the entity in loginEntity and a
 * temporary account in SdkConfig, then either opens reactivation or chains createTicket into
 * startBinding, whose success reaches goRealNameOrBack. Every request subscription is added to
 * compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools

class TaptapBindPhonePresenter(activity: TaptapBindPhoneActivity) : BaseMvpPresenter<TaptapBindPhoneActivity, TaptapBindPhoneModel>(activity, TaptapBindPhoneModel()) {

    /**
     * Set only by a successful phone login in taptapBind; goRealNameOrBack reads it with !!, so a
     * binding must not succeed before a login has stored it.
     */
    private var loginEntity: PhoneLoginEntity? = null
    /**
     * Action string returned with the SMS code; it is reset to empty when a code request fails,
     * which makes taptapBind show no_captcha instead of logging in.
     */
    var actionType: String = ""

    fun createTicket(loginAccount: String, uid: String?, token: String?, macKey: String?, kid : String?) {
        mModel.createTicket(uid, token).subscribe(object : ProgressSubscriber<TicketEntity>(mActivity.sdkActivity) {
            override fun call(`object`: TicketEntity) {
                // If the ticket response is not successful, nothing more happens here and binding
                // never starts.
                if (`object`.isSuccess
                ) {
                    startBinding(loginAccount, `object`.ticket, macKey, kid)
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }
        }).let(compositeSubscription::add)
    }

    fun startBinding(loginAccount: String, ticket: String?, macKey: String?, kid : String?) {
        mModel.thirdPartyBind(ticket, macKey, kid)
                .subscribe(object : ProgressSubscriber<Any>(mActivity.sdkActivity) {
                    override fun call(`object`: Any?) {
                        goRealNameOrBack(loginAccount)
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }

                    // Any error clears the temporary account set by taptapBind. A repeated-binding
                    // API error shows its own toast, dismisses the dialog and returns before
                    // super.onError, so the default error handling is skipped for that case.
                    override fun onError(e: Throwable?) {
                        SdkConfig.getInstance().tempAccount = null
                        if (e is APIException) {
                            val exception = e as APIException
                            if (exception.isBindRepeated()) {
                                ToastUtils.show(SdkConfig.getInstance().activity.applicationContext, MDKTools.getString("taptap_tips_phone_bind_repeated"))
                                dismissDialog()
                                return
                            }
                        }
                        super.onError(e)

                    }
                }).let(compositeSubscription::add)
    }


    /**
     * 获取验证码
     */
    fun getCaptcha(mobile: String?) {
        // Checks stop at the first failure, and each failure has its own toast; only a non-empty
        // number that passes Tools.isPhone reaches the verification.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("phone_empty"))
        } else if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("invaild_phone"))
        } else {
            MDKTracker.trace(MDKTracker.BIND_CAPTCHA)
            ManMachineVerify.verify(mActivity.sdkActivity,
                    "/shield/api/loginCaptcha",
                    "login",
                    null,
                    mobile,
                    null,
                    object : ManMachineVerify.MMVerifyCallback {
                        // The SMS request is sent only after verification passes, and it carries
                        // the header that verification returns.
                        override fun passed(header: String?) {
                            realGetCaptcha(mobile, header)
                        }
                    })
        }
    }

    private fun realGetCaptcha(mobile: String?, verifyHeader: String?) {
        // mobile!! holds because getCaptcha calls this only after its empty check.
        mModel.sendCapcha(mobile!!, verifyHeader).subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>(mActivity.sdkActivity) {
            override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp) {
                ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("captcha_success"))
                // Storing the action here lets taptapBind proceed; a later failed request clears
                // it again.
                actionType = loginOrRegistCaptchaResp.action
                mActivity.getCaptchaSuccess()
                MDKTracker.trace(MDKTracker.BIND_CAPTCHA_SUCCESS)
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("phone_message_request")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                actionType = ""
                MDKTracker.trace(MDKTracker.BIND_CAPTCHA_FAILED)
            }
        }).let(compositeSubscription::add)
    }

    /**
     * 手机号登录并绑定
     *
     * @param mobile  手机号
     * @param captcha 验证码
     */
    fun taptapBind(mobile: String?, captcha: String?, macKey: String?, kid: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("phone_empty"))
        } else if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("invaild_phone"))
        } else if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("captcha_empty"))
        } else if (captcha == null || captcha.length != 6) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("invaild_captcha"))
        } else if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("no_captcha"))
        } else {
            MDKTracker.trace(MDKTracker.BIND_REQUEST)
            mModel.phoneLogin(mobile!!, captcha, actionType).subscribe(object : ProgressSubscriber<PhoneLoginEntity>(mActivity.sdkActivity) {
                override fun call(entity: PhoneLoginEntity) {
                    MDKTracker.trace(MDKTracker.BIND_REQUEST_SUCCESS)
                    loginEntity = entity
                    val account = entity.account.toAccount()
                    SdkConfig.getInstance().tempAccount = account
                    // On reactivation the account is also stored as loggingAccount, and macKey and
                    // kid go to the reactivation screen; no ticket is created on this path.
                    if (entity.isReactiveRequired) {
                        SdkConfig.getInstance().loggingAccount = account
                        ReactivateAccountActivity.navigate(macKey, kid)
                    } else {
                        // mobile is passed on and later becomes the loginAccount written into the
                        // saved account.
                        createTicket(mobile, entity.account?.uid, entity.account?.token, macKey, kid)
                    }
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                override fun onError(e: Throwable?) {
                    MDKTracker.trace(MDKTracker.BIND_REQUEST_FAILED)
                    super.onError(e)
                    // The temporary account is cleared after the default error handling has run.
                    SdkConfig.getInstance().tempAccount = null
                }
            }).let(compositeSubscription::add)
        }
    }

    private fun goRealNameOrBack(loginAccount: String) {
        // The account is rebuilt from the stored login entity and marked with type 1 and the phone
        // number. It is then saved or updated in the database and made the current account before
        // the activity finishes.
        val account = loginEntity?.account?.toAccount()
        account?.loginAccount = loginAccount
        account?.type = 1
        SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity.sdkActivity.finish()
        // Exactly one follow-up runs, checked in this order: bind real name, modify real name,
        // then the real-person face check. Only when none is needed does login complete here, with
        // the login result, the old-user tips and the report. On the bind path, success is
        // reported only when real-name succeeds, because onFailed does nothing.
        if (loginEntity!!.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {

                }
            }, 5)
        } else if (loginEntity!!.needModifyRealName()) {
            ModifyRealNameActivity.navigate(loginEntity!!)
        } else if (loginEntity!!.needRealPerson()) {
            FaceVerifyActivity.navigate(loginEntity!!)
        } else {
            LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            reportLoginSuccess()
        }
    }

    /**
     * Reports one event chosen by the init config: isTemple is checked first, then isUser, and
     * passport_success is the fallback.
     */
    private fun reportLoginSuccess() {
        if (SdkConfig.getInstance().initConfig.isTemple()) {
            MDKTools.analysisReport("system_success")
        } else if (SdkConfig.getInstance().initConfig.isUser()) {
            MDKTools.analysisReport("player_success")
        } else {
            MDKTools.analysisReport("passport_success")
        }
    }
}
