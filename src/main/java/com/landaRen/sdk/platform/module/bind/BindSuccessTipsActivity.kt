/*
 * Shows a message after a bind, with the phone extra formatted into a localized string. Both the
 * confirm button and the close button report the guest id, aid and token from the intent to
 * BindManager and finish the host. They differ only in order: confirm finishes first, and close
 * reports first.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.other.view.GuestBindTipsLayout

class BindSuccessTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity) {
    val mLayout: GuestBindTipsLayout = GuestBindTipsLayout(sdkActivity)
    var guestId: String = ""
    var aid: String = ""
    var token: String = ""

    init {
        // A missing extra becomes an empty string, so the callback never receives null from these
        // fields.
        guestId = intent.getStringExtra("guest_id") ?: ""
        aid = intent.getStringExtra("aid") ?: ""
        token = intent.getStringExtra("token") ?: ""
        sdkActivity.setContentView(mLayout)
        val msg = MDKTools.getString("tips_bind_success")
        val phone = intent.getStringExtra("phone")
        mLayout.setTipsText(String.format(msg, phone))
        mLayout.setButtonText(MDKTools.getString("tips_ok"))
        mLayout.setClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mSdkActivity.finish()
                BindManager.instance.callback(guestId, aid, token)
            }
        })
        mLayout.setCloseListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                BindManager.instance.callback(guestId, aid, token)
                mSdkActivity.finish()
            }
        })
    }

    /**
     * Always returns true, for every back press.
     */
    override fun interceptBackPressed(): Boolean {
        return true
    }
}
