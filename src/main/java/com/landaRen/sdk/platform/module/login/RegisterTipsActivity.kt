/*
 * Shows a tips screen before registration. The intent's "type" extra picks the tip text: 2 shows
 * email tips and anything else shows phone tips. Clicks come back through
 * RealNameTipsLayout.Action, and the right button closes the screen and starts a RegisterManager
 * flow.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout
import com.landaRen.sdk.platform.module.register.RegisterManager

class RegisterTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity),
    RealNameTipsLayout.Action {

    private var type = 1
    private val mLayout: RealNameTipsLayout

    init {
        val phRegisterTipsInfo = MDKTools.getString("phone_register_tips")

        // A missing extra falls back to 1, the phone case.
        type = intent.getIntExtra("type", 1)
        val tips_info = if (type == 2) {
            MDKTools.getString("email_register_tips")
        } else {
            phRegisterTipsInfo
        }

        mLayout = RealNameTipsLayout(
            sdkActivity, tips_info,
            MDKTools.getString("re_register"), MDKTools.getString("go_register")
        )
        sdkActivity.setContentView(mLayout)
        // The listener is set only after the layout is built and shown, since mLayout is created
        // in this block.
        mLayout.setAction(this)
    }

    override fun onLeftClick() {
        sdkActivity.finish()
    }

    override fun onRightClick() {
        // The tips screen is closed first, then the flow starts: type 1 goes to phone registration
        // and any other value goes to email registration.
        sdkActivity.finish()
        if (type == 1) {
            RegisterManager.getInstance().phoneRegister(sdkActivity)
        } else {
            RegisterManager.getInstance().emailRegister(sdkActivity, true)
        }
    }
}
