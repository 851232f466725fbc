/*
 * Shows a phone-binding layout for the TapTap bind and reads the optional mac_key and kid values
 * from the launching intent. It forwards the layout's enter-game and captcha actions, together
 * with those values, to the presenter. getCaptchaSuccess starts the layout's countdown.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

class TaptapBindPhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<TaptapBindPhonePresenter>(sdkActivity, intent) {
    private val layout: BindPhoneLayout
    /**
     * Both values stay "" unless the intent carries a non-empty extra. They are passed unchanged
     * to every taptapBind call.
     */
    private var macKey: String? = ""
    private var kid: String? = ""

    init {

        layout = BindPhoneLayout(
                sdkActivity,
                MDKTools.getString("taptap_tips_phone_bind"),
                false,
                false,
                MDKTools.getString("enter_game"))
        sdkActivity.setContentView(layout)
        // Logs a BIND_REVEAL trace event once each time the screen is constructed.
        MDKTracker.trace(MDKTracker.BIND_REVEAL)
        if (intent.hasExtra("mac_key")) {
            val mac_key = intent.getStringExtra("mac_key")
            if (!TextUtils.isEmpty(mac_key)) {
                macKey = mac_key
            }
        }
        if (intent.hasExtra("kid")) {
            val mac_key = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(mac_key)) {
                kid = mac_key
            }
        }
        layout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onEnterGame(mobile: String?,  captcha: String?) {
                mPresenter.taptapBind(mobile, captcha, macKey, kid)
            }

            override fun onCaptcha(mobile: String?) {
                mPresenter.getCaptcha(mobile)
            }


        })
        // Closing the screen calls onBackPressed(false) first and then finishes the host
        // SdkActivity.
        layout.setCloseOnClickListener { view: View? ->
            onBackPressed(false)
            mSdkActivity.finish()
        }
    }

    fun getCaptchaSuccess() {
        layout.startTiming()
    }

    override fun getPresenter(): TaptapBindPhonePresenter {
        return TaptapBindPhonePresenter(this)
    }
}
