/*
 * Builds the guest phone-binding screen on the given SdkActivity with BindPhoneLayout and
 * GuestBindPhonePresenter. When from_model is "real_name", it fills in the temp account's login
 * account and the passed code, then starts binding at once. Otherwise it only reports the page
 * view. Layout actions go to the presenter, and closing or pressing back reports failure to
 * BindManager.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

/**
 * 游客手机绑定主页
 */
internal class GuestBindPhoneActivity(activity: SdkActivity, intent: Intent) :
    BaseMvpActivity<GuestBindPhonePresenter>(activity) {

    private val mLayout = BindPhoneLayout(activity)

    init {
        activity.setContentView(mLayout)
        // Putting the literal first makes this false, not a crash, when the extras or the key are
        // missing.
        if ("real_name" == intent.extras?.getString("from_model")) {
            mLayout.setPhoneAndCode(
                SdkConfig.getInstance().tempAccount.loginAccount,
                intent.extras?.getString("code")
            )
            // Binding starts inside init, right after the fields are filled, with no user action.
            mPresenter.startBinding()
        } else {
            MDKTools.analysisReport("guest_phone_show")
        }
        mLayout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onCaptcha(mobile: String?) {
                MDKTools.analysisReport("bind_phone_sms_click")
                mPresenter.getCaptcha(mobile)
            }

            override fun onEnterGame(mobile: String?, captcha: String?) {
                MDKTools.analysisReport("bind_phone_entergame_click")
                mPresenter.login(mobile, captcha)
            }
        })
        mLayout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Failure is reported before the activity closes.
                BindManager.instance.callbackFailed()
                mSdkActivity.finish()
            }
        })
    }

    override fun getPresenter(): GuestBindPhonePresenter {
        return GuestBindPhonePresenter(this)
    }

    override fun onBackPressed(clearTop: Boolean) {
        super.onBackPressed(clearTop)
        // Back press reports failure too, after the parent class has handled it.
        BindManager.instance.callbackFailed()
    }

    /**
     * Starts the layout's countdown.
     */
    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }
}
