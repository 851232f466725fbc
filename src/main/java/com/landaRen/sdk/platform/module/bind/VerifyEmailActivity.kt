/*
 * Builds the email verification screen from the uid, token and email intent extras and wires the
 * layout's actions to the presenter. A missing email is shown as an empty string, and closing the
 * screen or going back counts as a failure.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.VerifyEmailLayout

class VerifyEmailActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<VerifyEmailPresenter>(sdkActivity) {

    var mLayout: VerifyEmailLayout? = null

    override fun getPresenter(): VerifyEmailPresenter {
        return VerifyEmailPresenter(this)
    }

    init {
        val uid = intent.getStringExtra("uid")
        val token = intent.getStringExtra("token")
        val bindEmail = intent.getStringExtra("email")

        MDKTracker.traceVerify(2, 1)
        mLayout = VerifyEmailLayout(sdkActivity, bindEmail ?: "", true)
        sdkActivity.setContentView(mLayout)
        mLayout?.setListener(object : VerifyEmailLayout.ActionListener {
            override fun onEnterGame(captcha: String?) {
                mPresenter.verify(captcha)
            }

            override fun onCaptcha() {
                // uid and token are passed on exactly as read from the intent, so either may be
                // null.
                mPresenter.getCaptcha(uid, token)
            }

        })
        // Close reports onFailed to the callback registered in BindManager, if there is one, then
        // finishes the host activity; back does the same.
        mLayout?.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.instance.getVerifyEmailCallback()?.onFailed()
                mSdkActivity.finish()
            }
        })
        mLayout?.setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.instance.getVerifyEmailCallback()?.onFailed()
                mSdkActivity.finish()
            }
        })
    }
}
