/*
 * Shows a phone registration screen inside the given SdkActivity by building a RegisterLayout,
 * setting it as the content view and reporting a show event. The layout's login and captcha
 * callbacks report click events and forward to the presenter, while the other-way callback opens
 * email registration through RegisterManager. The root flag, read from the intent, decides both
 * the back target and the data sent with it.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.register.view.RegisterLayout

class PhoneRegisterActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<PhoneRegisterPresenter>(sdkActivity) {

    val mLayout:RegisterLayout

    /**
     * Stays true when the intent carries no "root" extra, since true is also the fallback in
     * getBooleanExtra.
     */
    var root = true
    init {
        mLayout = RegisterLayout(sdkActivity)
        MDKTools.analysisReport("signin_phone_show")
        sdkActivity.setContentView(mLayout)
        root = intent.getBooleanExtra("root",true)
        mLayout.action = (object :RegisterLayout.Action(){
            override fun login(phone: String?, captcha: String?) {
                MDKTools.analysisReport("register_phone_entergame_click")
                mPresenter.login(phone,captcha,true)
            }

            override fun otherWay() {
                // Passes the inverted root flag to the email registration screen.
                RegisterManager.getInstance().emailRegister(sdkActivity,!root)
            }

            override fun getCaptcha(phone: String?) {
                MDKTools.analysisReport("register_phone_sms_click")
                mPresenter.getCaptcha(phone)
            }

        })

    }

    override fun getPresenter(): PhoneRegisterPresenter {
        return PhoneRegisterPresenter(this)
    }

    fun getCaptchaSuccess(){
        mLayout.startTiming()
    }

    override fun getBackData(): Intent {
        val intent = Intent()
        // The flag is inverted, so a root screen with root true sends false back.
        intent.putExtra("root", !root)
        return intent
    }

    override fun getBackModel(): String {
        // Chooses by root: true returns to AccountLoginActivity, false returns to
        // EmailRegisterActivity.
        return if (root) "com.landaRen.sdk.platform.module.login.AccountLoginActivity" else "com.landaRen.sdk.platform.module.register.EmailRegisterActivity"

    }
}
