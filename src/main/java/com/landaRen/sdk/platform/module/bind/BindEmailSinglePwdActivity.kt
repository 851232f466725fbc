/*
 * Shows a single password-entry screen for binding a guest account to an email, either logging in
 * to an existing email account or registering a new binding. The init block fills in the layout,
 * reads the username and mode flags from the intent, and wires the buttons to the presenter. When
 * human verification is enabled, startMMT stores the verification config and starts the GeeManager
 * flow. onSuccess then sends a captcha or registers with the returned challenge values. This
 * object subscribes to GeeManager during init and is passed to GeeManager.onDestroy when the
 * screen is destroyed.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.ToastUtils
import org.json.JSONObject

/**
 * email页面
 */

class BindEmailSinglePwdActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<BindEmailSinglePwdPresenter>(sdkActivity),
    GeeSubscriber {

    var mLayout: BindEmailLayout? = null
    /**
     * Set only by startMMT with type 1; getGeeKey and onSuccess dereference it with !!, so they
     * throw if reached before a non-null value is stored.
     */
    private var geeJson: JSONObject? = null
    var username = ""
    var password = ""
    /**
     * Read from the "bind_single_type" extra; true sends every submit to presenter login, false to
     * the register or captcha path.
     */
    var login = false

    init {
        login = intent.getBooleanExtra("bind_single_type", false)
        mLayout = BindEmailLayout(sdkActivity, 2,login,false)
        sdkActivity.setContentView(mLayout)
        username = intent.getStringExtra("username") ?: ""
        val fromModel = intent.getStringExtra("from_model")
        // The "guest_bind_email" string is formatted with the username; the !! throws if that
        // string lookup returns null.
        mLayout?.setNoticeText(
            java.lang.String.format(
                MDKTools.getString("guest_bind_email")!!, username
            ), true
        )
        // Coming back from real-name flow, the password extra is put into the input and binding
        // starts at once without user action.
        if ("real_name" == fromModel) {
            password = intent.getStringExtra("password") ?: ""
            mLayout?.emailInput?.setText(password)
            mPresenter.startBinding()
        } else if ("account_verify" == fromModel) {
            password = intent.getStringExtra("password") ?: ""
            mLayout?.emailInput?.setText(password)
            val success = intent.getBooleanExtra("verify_success", false)
            if (success) {
                mPresenter.login(username, password)
            }
        } else {
            // Only a plain entry reports a show event, and which one depends on the login flag.
            if (login) MDKTools.analysisReport("guest_email_registered_show") else MDKTools.analysisReport(
                "guest_email_unregistered_show"
            )
        }
        mLayout?.setMainStyleListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MDKTools.analysisReport("bind_mail_entergame_click")
                if (login) {
                    mPresenter.login(username, mLayout?.emailInput!!.getText())
                } else {
                    // With email captcha enabled, an empty captcha field stops the submit with a
                    // toast; otherwise registration goes through checkMMTToggle using the entered
                    // password.
                    if(SdkConfig.getInstance().initConfig.enableEmailCaptcha){
                        val text = mLayout?.sendCaptchaInput?.getText()
                        if(TextUtils.isEmpty(text)){
                            ToastUtils.show(sdkActivity, MDKTools.getString("captcha_empty"))
                            return
                        }
                        mPresenter.register(username,mLayout?.emailInput!!.getText(),captcha = mLayout?.sendCaptchaInput?.getText())
                    }else{
                        checkMMTToggle(mLayout?.emailInput!!.getText())
                    }
                }
            }
        })
        // Hands WebManager this class name plus an intent carrying the username and login flag.
        mLayout?.setFindPwdListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val forgetIntent = Intent()
                forgetIntent.putExtra("username", username)
                forgetIntent.putExtra("bind_single_type", login)
                WebManager.getInstance().load(
                    MdkDomain.webForgetPwd,
                    BindEmailSinglePwdActivity::class.java.name, forgetIntent, 4, MDKTools.getString("forget_pwd")
                )
            }
        })
        mLayout?.action = (object :BindEmailLayout.Action{
            override fun sendCode() {
                MDKTools.analysisReport("bind_mail_code_click")
                // Passes an empty code with emailRegister true, so with verification enabled
                // startMMT receives only the username.
                checkMMTToggle("",true)
            }

            // Mirrors the main button, but the login and non-captcha branches use the text passed
            // in rather than reading the input; the inner text in the captcha branch shadows the
            // parameter.
            override fun inputFinish(text: String?) {
                if(login){
                    mPresenter.login(username, text)
                }else{
                    if(SdkConfig.getInstance().initConfig.enableEmailCaptcha){
                        val text = mLayout?.sendCaptchaInput?.getText()
                        if(TextUtils.isEmpty(text)){
                            ToastUtils.show(sdkActivity, MDKTools.getString("captcha_empty"))
                            return
                        }
                        mPresenter.register(
                            username,
                            mLayout?.emailInput!!.getText(),
                            captcha = mLayout?.sendCaptchaInput?.getText()
                        )
                    }else{
                        checkMMTToggle(text)
                    }
                }
            }
        })
        // Configures and subscribes before any verification can start, since startMMT relies on
        // GeeManager already knowing this subscriber.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)

        mLayout?.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Finishes the screen first, then reports the bind as failed to BindManager.
                mSdkActivity.finish()
                BindManager.instance.callbackFailed()
            }
        })
    }

    /**
     * With verification disabled, the captcha or register request is sent with empty key and
     * challenge fields and phoneCode is not used; otherwise startMMT is called, with phoneCode
     * only when emailRegister is null or false.
     */
    private fun checkMMTToggle(phoneCode: String?, emailRegister:Boolean ?= null ) {
        val config = SdkConfig.getInstance().initConfig
        if (config.disableMMt) {
            if(SdkConfig.getInstance().initConfig.enableEmailCaptcha){
                mPresenter.sendCaptcha(username,"","","","")
            }else{
                mPresenter.register(
                    username,
                    mLayout?.emailInput!!.getText(),
                    "",
                    "",
                    "",
                    "",
                    MDKTools.getString("bind_request"),
                    mLayout?.sendCaptchaInput?.getText()
                )
            }
        } else {
            if(emailRegister == true){
                mPresenter.startMMT(username)
            }else{
                mPresenter.startMMT(username, phoneCode)
            }
        }
    }

    /**
     * Called after a captcha is sent, to start the layout's resend countdown.
     */
    fun getCaptchaSuccess() {
        mLayout?.startTiming()
    }

    override fun getPresenter(): BindEmailSinglePwdPresenter {
        return BindEmailSinglePwdPresenter(this)
    }

    /**
     * Returns the username with the back navigation to the screen named by getBackModel.
     */
    override fun getBackData(): Intent? {
        val intent = Intent()
        intent.putExtra("username", username)
        return intent
    }

    override fun getBackModel(): String? {
        return BindEmailActivity::class.java.name
    }

    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "") {
        // Only type 1 does anything; for other types nothing is stored and no flow starts.
        if (type == 1) {
            geeJson = gee
            GeeManager.getInstance().startFlow()
        }
    }

    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    /**
     * An empty result is ignored; otherwise it is parsed as JSON, and a missing geetest key makes
     * getString throw.
     */
    override fun onSuccess(result: String?) {
        if (TextUtils.isEmpty(result)) {
            return
        }
        GeeManager.getInstance().showSuccessDialog()
        val jsonObject = JSONObject(result)
        if(SdkConfig.getInstance().initConfig.enableEmailCaptcha){
            // The mmt_key comes from the stored config, while the three geetest values come from
            // the verification result.
            mPresenter.sendCaptcha(
                username,
                geeJson?.getString("mmt_key")!!,
                jsonObject.getString("geetest_challenge"),
                jsonObject.getString("geetest_validate"),
                jsonObject.getString("geetest_seccode")
            )
        }else{
            mPresenter.register(
                username,
                mLayout?.emailInput!!.getText(),
                geeJson?.getString("mmt_key")!!,
                jsonObject.getString("geetest_challenge"),
                jsonObject.getString("geetest_validate"),
                jsonObject.getString("geetest_seccode"),
                MDKTools.getString("bind_request"),
                mLayout?.sendCaptchaInput?.getText()
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only forwards the change to GeeManager.
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        // super runs first, and then this subscriber is handed to GeeManager.onDestroy.
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }


}
