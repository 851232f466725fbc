/*
 * Runs the email sign-up screen on a RegisterLayout. On submit it asks the presenter to check the
 * email first when email captcha is enabled, or else starts registration at once. A startMMT call
 * with type 1 stores the credentials and Geetest key and starts the GeeManager flow. onSuccess
 * then sends those stored values with the Geetest result to checkEmail or register. The root extra
 * picks the back target and is inverted when handing off to phone registration.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.register.view.RegisterLayout
import org.json.JSONObject

class EmailRegisterActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<EmailRegisterPresenter>(sdkActivity), GeeSubscriber {
    private val mLayout: RegisterLayout

    var root: Boolean

    init {
        mLayout = RegisterLayout(sdkActivity, true)
        MDKTools.analysisReport("signin_email_show")
        sdkActivity.setContentView(mLayout)

        // root is false when the intent carries no such extra.
        root = intent.getBooleanExtra("root", false)

        mLayout.action = (object : RegisterLayout.Action() {
            override fun login(email: String?, password: String?) {
                val config = SdkConfig.getInstance().initConfig
                // The captcha setting picks the path: email check first, or registration at once.
                if (config.enableEmailCaptcha) {
                    MDKTools.analysisReport("register_mail_next_click")
                    mPresenter.checkEmail(email, password)
                } else {
                    mPresenter.startRegister(email, password)
                }
            }

            override fun otherWay() {
                // Passes the inverse of root, so the phone screen gets the opposite flag to this
                // one.
                RegisterManager.getInstance().phoneRegister(sdkActivity, !root)
            }
        })
        // GeeManager is configured with this activity before the subscriber is added, and
        // onDestroy removes it again.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)
    }

    override fun getPresenter(): EmailRegisterPresenter {
        return EmailRegisterPresenter(this)
    }

    private var geeJson: JSONObject? = null
    private var email: String? = null
    private var password: String? = null

    // Only type 1 starts the Geetest verification flow
    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "", email: String, password: String) {
        // The values are kept in fields because getGeeKey and onSuccess run later, from the
        // Geetest flow, and read them back.
        if (type == 1) {
            this.email = email
            this.password = password
            this.geeJson = gee
            GeeManager.getInstance().startFlow()
        }
    }

    override fun getGeeKey(): JSONObject {
        // Precondition: startMMT must have stored a non-null gee first, or this throws.
        return geeJson!!
    }

    override fun onSuccess(response: String?) {
        // A null or empty response is ignored, so no dialog is shown and no request is sent.
        if (TextUtils.isEmpty(response)) return
        GeeManager.getInstance().showSuccessDialog()
        val result = JSONObject(response)
        val config = SdkConfig.getInstance().initConfig
        // Same switch as on submit, now with the mmt_key and Geetest values; register also gets
        // the register_request string.
        if (config.enableEmailCaptcha) {
            mPresenter.checkEmail(
                email,
                password,
                geeJson?.getString("mmt_key"),
                result.getString("geetest_challenge"),
                result.getString("geetest_validate"),
                result.getString("geetest_seccode")
            )
            return
        }
        mPresenter.register(
            email,
            password,
            geeJson?.getString("mmt_key"),
            result.getString("geetest_challenge"),
            result.getString("geetest_validate"),
            result.getString("geetest_seccode"),
            MDKTools.getString("register_request")
        )
    }

    override fun getBackModel(): String {
        // With root the back target is the account login screen, otherwise the phone register
        // screen.
        return if (root) {
            "com.landaRen.sdk.platform.module.login.AccountLoginActivity"
        } else {
            "com.landaRen.sdk.platform.module.register.PhoneRegisterActivity"
        }
    }

    override fun getBackData(): Intent {
        val intent = Intent()
        // The flag is inverted for the screen returned to, as in otherWay.
        intent.putExtra("root", !root)
        return intent
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }
}
