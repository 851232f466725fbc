/*
 * Asks the user either to register, which passes the mac key and kid to the presenter for
 * verification, or to bind an existing account, which opens a new SdkActivity hosting the
 * account-bind screen with the same values. Closing reports a login failure with code -1 and
 * finishes the host.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.bind.view.BindTaptapLayout
import com.landaRen.sdk.platform.module.login.LoginManager

class BindTaptapActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<BindTaptapPresenter>(sdkActivity), BindTaptapLayout.OnClickListener {

    private val layout: BindTaptapLayout = BindTaptapLayout(sdkActivity)

    /**
     * The value stays "" unless the intent carries a non-empty extra, so neither field is ever
     * null when it is passed on.
     */
    private var macKey: String? = ""
    private var kid: String? = ""

    init {
        sdkActivity.setContentView(layout)
        if (intent.hasExtra("mac_key")) {
            val key = intent.getStringExtra("mac_key")
            if (!TextUtils.isEmpty(key)) {
                macKey = key
            }
        }
        if (intent.hasExtra("kid")) {
            val kidTemp = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(kidTemp)) {
                kid = kidTemp
            }
        }
        layout.setOnBindClickListener(this)
        layout.setCloseOnClickListener {
            LoginManager.getInstance().loginFailed(-1, "Taptap登录取消")
            mSdkActivity.finish()
        }
    }

    override fun getPresenter(): BindTaptapPresenter {
        return BindTaptapPresenter(this)
    }

    override fun onRegister() {
        mPresenter.taptapVerify(macKey, kid)
    }

    override fun onBind() {
        // The "model" extra holds the fully qualified class name of the screen the new SdkActivity
        // hosts. Both credentials are forwarded as they are.
        val intent = Intent(SdkConfig.getInstance().getActivity(), SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        // Starts in a new task and clears any instances above an existing one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    override fun interceptBackPressed(): Boolean {
        return true
    }
}
