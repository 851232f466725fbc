/*
 * Screen that binds a third-party sign-in to an existing account by username and password. The
 * constructor shows the layout, copies the optional mac_key and kid extras from the intent, and
 * wires the layout's bind, forgot-password and close actions. Bind passes the credentials plus
 * those two values to the presenter.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.TaptapBindAccountLayout
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.web.WebManager

class TaptapBindAccountActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<TaptapBindAccountPresenter>(sdkActivity), TaptapBindAccountLayout.OnClickListener {

    private val layout = TaptapBindAccountLayout(sdkActivity);
    /**
     * Both fields start empty and stay empty when the extra is missing or empty. They are nullable
     * because getStringExtra's result is typed as nullable.
     */
    private var macKey: String? = ""
    private var kid: String? = ""


    init {
        sdkActivity.setContentView(layout)

        if (intent.hasExtra("mac_key")) {
            intent.getStringExtra("mac_key").also {
                if (!TextUtils.isEmpty(it)) {
                    macKey = it;
                }
            };
        }
        if (intent.hasExtra("kid")) {
            intent.getStringExtra("kid").also {
                if (!TextUtils.isEmpty(it)) {
                    kid = it;
                }
            }
        }

        layout.setBindListener(this);
        layout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing is reported as a failed login with code -1 before the screen finishes.
                LoginManager.getInstance().loginFailed(-1, "Taptap登录取消");
                mSdkActivity.finish();
            }

        })
    }

    override fun getPresenter(): TaptapBindAccountPresenter {
        return TaptapBindAccountPresenter(this)
    }

    override fun onBind(username: String, password: String) {
        mPresenter.taptapBind(username, password, macKey, kid);
    }

    override fun onForgetPwd() {
        MDKTools.analysisReport("login_account_forgot_click")
        // The forgot-password page is loaded with this class name passed to WebManager.
        WebManager.getInstance().load(MdkDomain.webForgetPwd, "com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity", null, MDKTools.getString("forget_pwd"));
    }

    /**
     * Returns the class name of BindTaptapActivity as this screen's back target.
     */
    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.bind.BindTaptapActivity"
    }
}
