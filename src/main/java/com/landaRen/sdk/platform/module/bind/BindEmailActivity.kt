/*
 * Shows the bind-email screen, sends the typed email to the presenter's checkEmail, and runs a
 * geetest captcha when startMMT is called. startMMT stores the challenge JSON in geeJson and
 * starts the GeeManager flow. GeeManager reads the challenge back through getGeeKey and reports
 * the solved captcha to onSuccess. onSuccess then calls checkEmail again with the mmt_key and the
 * three geetest values. The activity subscribes to GeeManager in init and unsubscribes in
 * onDestroy.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import org.json.JSONObject

class BindEmailActivity constructor(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindEmailPresenter>(sdkActivity), GeeSubscriber {

    private var mLayout: BindEmailLayout
    /**
     * Set only by a type 1 startMMT; getGeeKey and onSuccess read it, so it must be set before the
     * flow starts.
     */
    private var geeJson: JSONObject? = null

    init {
        mLayout = BindEmailLayout(sdkActivity, 1)
        MDKTools.analysisReport("guest_email_show")
        sdkActivity.setContentView(mLayout)

        // A non-empty username extra pre-fills the email field.
        intent.getStringExtra("username").let {
            if (!TextUtils.isEmpty(it)) {
                mLayout.emailInput?.text = it
            }
        }

        mLayout.setMainStyleListener(View.OnClickListener {
            MDKTools.analysisReport("bind_mail_next_click")
            mPresenter.checkEmail(mLayout.emailInput?.text)
        })
        // Finishing input submits the same way as the main button, and sendCode does nothing on
        // this screen.
        mLayout.action = (object :
            BindEmailLayout.Action {
            override fun inputFinish(text: String?) {
                MDKTools.analysisReport("bind_mail_next_click")
                mPresenter.checkEmail(text)
            }

            override fun sendCode() {
            }
        })

        // Configures GeeManager with this screen's activity and subscribes this class, so that
        // captcha results reach onSuccess.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)

        // Closing ends the screen and reports a failed bind to BindManager.
        mLayout.setCloseOnClickListener(View.OnClickListener {
            mSdkActivity.finish()
            BindManager.instance.callbackFailed()
        })
    }

    override fun getPresenter(): BindEmailPresenter {
        return BindEmailPresenter(this)
    }

    /**
     * Only type 1 (geetest) is handled; other types and the ali argument are ignored.
     */
    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "") {
        if (type == 1) {
            geeJson = gee
            GeeManager.getInstance().startFlow()
        }
    }

    /**
     * Throws if called before startMMT has stored a challenge.
     */
    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    override fun onSuccess(result: String?) {
        // An empty result is dropped, so no success dialog or retry follows.
        if (TextUtils.isEmpty(result)) return

        val json = JSONObject(result)
        GeeManager.getInstance().showSuccessDialog()

        // Resubmits the current email with mmt_key from the stored challenge and three values from
        // the result; getString throws JSONException if a key is absent.
        mPresenter.checkEmail(
            mLayout.emailInput?.text,
            geeJson?.getString("mmt_key")!!,
            json.getString("geetest_challenge"),
            json.getString("geetest_validate"),
            json.getString("geetest_seccode")
        )
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the add in init.
        GeeManager.getInstance().onDestroy(this)
    }

    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity"
    }
}
