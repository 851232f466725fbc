/*
 * Shows the safe-phone binding screen inside a host SdkActivity: a BindPhoneLayout with a notice
 * string, wired to a BindSafePhonePresenter. The uid and token come from the launching Intent and
 * are captured by the layout's listener, which forwards captcha requests and bind submissions to
 * the presenter. The close and back buttons run the same steps.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

class BindSafePhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<BindSafePhonePresenter>(sdkActivity) {
    val mLayout: BindPhoneLayout

    override fun getPresenter(): BindSafePhonePresenter {
        return BindSafePhonePresenter(this)
    }

    init {
        val hitStr: String = MDKTools.getString("login_bind_safe_notice")
        mLayout = BindPhoneLayout(sdkActivity, hitStr, back = true, bottom = false)
        // getStringExtra returns null for a missing extra, and a null uid or token is passed to
        // the presenter unchanged.
        val uid = intent.getStringExtra("uid")
        val token = intent.getStringExtra("token")
        sdkActivity.setContentView(mLayout)
        mLayout.setListener(object : BindPhoneLayout.ActionListener{
            override fun onEnterGame(mobile: String?, captcha: String?) {
                // Only uid goes with the bind request; the token is used just for the captcha
                // request below.
                mPresenter.bind(mobile, captcha, uid)
            }

            override fun onCaptcha(mobile: String?) {
                mPresenter.getCaptcha(mobile, uid, token)
            }
        })
        mLayout.setCloseOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The safe call skips onFailed when no callback is registered, but the host
                // activity is still finished.
                BindManager.instance.getBindSafePhoneCallback()?.onFailed()
                mSdkActivity.finish()
            }
        })
        mLayout.setBackOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                BindManager.instance.getBindSafePhoneCallback()?.onFailed()
                mSdkActivity.finish()
            }
        })


    }
}
