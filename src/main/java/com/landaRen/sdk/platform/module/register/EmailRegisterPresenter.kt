/*
 * Drives email registration for EmailRegisterActivity. startRegister checks the inputs and asks
 * the user to confirm the address. It then follows the initConfig flags to one of three paths:
 * checkEmail, a direct register call, or the MMT step, which the activity handles. checkEmail asks
 * mModel.checkAccount and then restarts MMT, offers login for an email that already exists, or has
 * RegisterManager send a code. finish saves the returned account as the current one and either
 * reports the login or opens real-name verification, while showError turns failures into toasts or
 * the same existing-email dialog.
 */
package com.landaRen.sdk.platform.module.register

import android.app.Activity
import android.text.TextUtils
import retrofit2.HttpException
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BaseRegisterEmailPresenter
import com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdModel
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.constants.S
import com.landaRen.support.http.APIException
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject

class EmailRegisterPresenter(activity: EmailRegisterActivity) : BaseRegisterEmailPresenter<EmailRegisterActivity>(activity,BindEmailSinglePwdModel()) {

    /**
     * Stores the email as loginAccount with type 2 and saves through DBManager, then keeps
     * whatever saveOrUpdate returns as the current account; sdkActivity is closed before the login
     * result or the real-name dialog, so either one runs after the register screen is gone.
     */
    override fun finish(email:String?,password:String?,entity: PhoneLoginEntity) {
        val account = entity.account.toAccount()
        with(account) {
            loginAccount = email
            type = 2
            setNewAccount()
        }
        SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity.sdkActivity.finish()
        if (entity.account.isRealName) {
            LoginManager.getInstance().loginResult(account.uid, account.token, account.type == 3)
            MDKTools.analysisReport("signin_email_success")
        } else {
            //登陆成功显示实名认证
            goRealName()
        }
    }

    /**
     * 校验邮箱是否已被注册
     */
    fun checkEmail(email: String?, password: String?, mmt_key: String? = null, geetestChallenge: String? = null, geetestValidate: String? = null, geetestSeccode: String? = null, aliData: String? = null) {
        // Email is checked before password and each failure returns before any request, so with
        // both fields empty only the email toast appears.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("email_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("password_empty"))
            return
        }
        // Both branches assign entity, and aliData wins when present because it is checked second;
        // with neither, an empty MMTEntity is sent, which is what happens for the all-empty
        // arguments startRegister passes.
        var entity: MMTEntity? = null
        if (!TextUtils.isEmpty(mmt_key) && !StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)) {
            entity = MMTEntity()
            entity.key = mmt_key!!
        }

        if (!TextUtils.isEmpty(aliData)) {
            entity = MMTEntity()
            entity.aliData = aliData!!
        }

        // The email cannot be empty here because the check above returned, so the non-null
        // assertion holds for every call that reaches the request.
        val subscription = mModel.checkAccount(email!!, SdkConfig.getInstance().gameConfig.deviceId, entity ?: MMTEntity()).subscribe(object : ProgressSubscriber<CheckAccountEntity>(mActivity.sdkActivity as Activity) {
            override fun getNoticeText(): String {
                return MDKTools.getString("phone_message_request")
            }

            override fun call(t: CheckAccountEntity) {
                // When the server asks for verification, the existence answer is ignored and the
                // flow restarts through startMMT with the same credentials.
                if (t.mmtRequred) {
                    startMMT(email, password)
                    return
                }
                if (t.exist) {
                    // For callback type 1 the dialog hands the email to LoginManager as a type 2
                    // account and logs in; any other type does nothing in this code.
                    TwoBottomBtnDialog(mActivity.sdkActivity, 
                        { type ->
                            if (type == 1) {
                                LoginManager.getInstance().account = email
                                LoginManager.getInstance().type = 2
                                LoginManager.getInstance().accountLogin(null)
                            }
                        }, "email_exist", "re_register", "go_login").show()
                } else {
                    RegisterManager.getInstance().emailRegisterSendCode(mActivity.sdkActivity, email, password, mActivity.root)
                }
            }

        })
        // Added to compositeSubscription so this request is tracked together with the presenter's
        // other subscriptions.
        compositeSubscription.add(subscription)
    }


    /**
     * 开始执行邮箱注册
     */
    fun startRegister(email: String?, password: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("password_empty"))
            return
        }
        // The email is shown inside the confirmation text, and nothing is sent until the user
        // presses ensure.
        val dialog = EnsureTipsDialog(mActivity.sdkActivity, String.format(MDKTools.getString("ensure_email"), email), MDKTools.getString("register_login"))
        dialog.setEnsureListener {
            dialog.dismiss()
            // Traced case by case: disableMMt and enableEmailCaptcha both true lead to checkEmail
            // with empty values; disableMMt alone registers at once; disableMMt false always
            // starts MMT, whatever the captcha flag says.
            if (SdkConfig.getInstance().initConfig.disableMMt && SdkConfig.getInstance().initConfig.enableEmailCaptcha) {
                checkEmail(email, password, "", "", "", "")
            } else if (SdkConfig.getInstance().initConfig.disableMMt) {
                register(email, password, "", "", "", "", MDKTools.getString("register_request"))
            } else {
                startMMT(email, password)
            }
        }
        dialog.show()
    }


    /**
     * Only forwards to the activity, which shows the verification step and later calls back with
     * the result.
     */
    override fun startMMT(type: Int, gee: JSONObject?, ali: String,email:String,password:String) {
        mActivity.startMMT(type,gee,ali,email,password)
    }

    /**
     * 邮箱注册以及登录成功显示实名认证的dialog
     */
    fun goRealName() {
        // On success it reports the same signin_email_success event that finish reports for
        // accounts already verified, so each path logs success once; onFailed does nothing.
        RealNameManager.getInstance().open(object : RealNameCallback {
            override fun onSuccess() {
                MDKTools.analysisReport("signin_email_success")
            }

            override fun onFailed() {}

        }, 2)
    }

    /**
     * An APIException with an empty describle falls back to the unknowHost text; isEmailReg gives
     * the existing-email dialog, and any other describle is shown as it stands. HttpException uses
     * the timeout text, the same as SocketTimeoutException, while ConnectException and any other
     * error use unknowHost.
     */
    override fun showError(e: Throwable?, email:String?) {
        when (e) {
            is APIException -> {
                if (TextUtils.isEmpty(e.describle)) {
                    ToastUtils.show(mActivity.sdkActivity.applicationContext, S.unknowHost)
                } else if (e.isEmailReg()) {
                        TwoBottomBtnDialog(mActivity.sdkActivity, {
                            when (it) {
                                1 -> {
                                    LoginManager.getInstance().account = email
                                    LoginManager.getInstance().type = 2
                                    LoginManager.getInstance().accountLogin(null)
                                }
                            }
                        }, "email_exist", "re_register", "go_login").show()
                } else {
                    ToastUtils.show(mActivity.sdkActivity.applicationContext, e.describle)
                }
                LogUtils.e("http error ${e.message}")
            }
            is UnknownHostException -> {
                ToastUtils.show(mActivity.sdkActivity.applicationContext, S.unknowHost)
            }
            is SocketTimeoutException -> {
                ToastUtils.show(mActivity.sdkActivity.applicationContext, S.httpTimeOut)
            }
            is HttpException -> {
                ToastUtils.show(mActivity.sdkActivity.applicationContext, S.httpTimeOut)
            }
            is ConnectException -> {
                ToastUtils.show(mActivity.sdkActivity.applicationContext, S.unknowHost)
            }
            else -> {
                ToastUtils.show(mActivity.sdkActivity.applicationContext, S.unknowHost)
            }
        }
    }

    override fun isShowError(): Boolean = false
}
