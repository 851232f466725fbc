/*
 * Drives email sign-up for an EmailSendActivity by checking input, making requests through
 * EmailSendModel and sending results back to the activity or the login and real-name managers. The
 * flow is startMMT to get a verification challenge, then sendCaptch with the solved challenge to
 * email a code, then register with that code. Each request is added to the shared
 * compositeSubscription, and a ProgressSubscriber delivers its result.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import retrofit2.HttpException
import rx.Subscription
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.constants.S
import com.landaRen.support.http.APIException
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Reaches the view through mActivity and the network layer through mModel, both supplied by
 * BaseMvpPresenter.
 */
class EmailSendPresenter(activity: EmailSendActivity) : BaseMvpPresenter<EmailSendActivity, EmailSendModel>(activity, EmailSendModel()) {
    fun startMMT(email: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("username_empty"))
            return
        }
        // Asks for a verification setup with type "2". A null result is dropped silently;
        // otherwise isGee() picks mode 1 with a Gee JSON payload or mode 2 with the aliScene
        // value.
        val subscription: Subscription = mModel.createMMT("2").subscribe(object : ProgressSubscriber<CreateMMTEntity?>(mActivity.getSdkActivity()) {
            override fun call(createMMTEntity: CreateMMTEntity?) {
                if (createMMTEntity == null) return
                if (createMMTEntity.isGee()) {
                    mActivity.startMMT(1, createMMTEntity.toGeeJson())
                } else {
                    mActivity.startMMT(2, null, createMMTEntity.mmtData?.aliScene!!)
                }
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * All challenge arguments are optional so that one call can carry either kind of solved
     * challenge, or none.
     */
    fun sendCaptch(email: String?, mmtKey: String? = null, geetestChallenge: String? = null, geetestValidate: String? = null, geetestSeccode: String? = null, aliData: String? = null) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("email_empty"))
            return
        }
        var mmtEntity: MMTEntity? = null
        // The Gee fields are only attached when a key is present and StringUtils.isEmpty does not
        // flag the three Gee values.
        if (!TextUtils.isEmpty(mmtKey) && !StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)) {
            mmtEntity = MMTEntity()
            mmtEntity.key = mmtKey!!
            mmtEntity.geetestChallenge = geetestChallenge!!
            mmtEntity.geetestValidate = geetestValidate!!
            mmtEntity.geetestSeccode = geetestSeccode!!
        }
        // This replaces any entity built just above, so aliData wins: with key, challenge,
        // validate, seccode and aliData all given, only aliData is sent. With neither set,
        // mmtEntity stays null.
        if (!TextUtils.isEmpty(aliData)) {
            mmtEntity = MMTEntity()
            mmtEntity.aliData = aliData!!
        }
        // The email is only non-null-asserted after the emptiness check above has returned early
        // on null or "".
        val subscription: Subscription = mModel.sendEmailCaptcha("regist", email!!, mmtEntity).subscribe(object : ProgressSubscriber<Any?>(mActivity.getSdkActivity()) {
            override fun call(o: Any?) {
                ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), String.format(MDKTools.getString("send_mail_success"), email))
                mActivity.getCaptchaSuccess()
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * Checks run in a fixed order (email, password, captcha), so only the first missing field is
     * reported.
     */
    fun register(email: String?, password: String?, captch: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("password_empty"))
            return
        }
        if (TextUtils.isEmpty(captch)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("captcha_empty"))
            return
        }
        // The password is encrypted with the embedded RSA public key, and only the ciphertext is
        // passed to the model.
        val pwd: String = RSAUtils.encryptByPublicKey(password, "MIGfMA0GCStBWKu8MLZQKOFRD4ITWWESqFIOxUYRmphvRVPR6ZTxe/zamQM+FQs2rT9AsfQIoowd4WNX9uWzRVrAzctxGlvfGXXMcZJ6J2pqRKA3nOF3bBra8kRrB0gm\n8XaMZlvjko63nFVnjj3PkcZJQomWBUCG74ZjMwVWI9Bs/bjtSrawfLJSnGKmBm+B\nMqGj51cImSZbrb+aJUXICIRZ\n")
        // The four empty strings fill the register parameters that email sign-up does not use.
        val subscription: Subscription = mModel.register(email, pwd, "", "", "", "", captch).subscribe(object : ProgressSubscriber<PhoneLoginEntity?>(mActivity.getSdkActivity()) {
            override fun call(entity: PhoneLoginEntity?) {
                val account: Account? = entity?.getAccount()?.toAccount()
                // A response with no account is shown to the user as a network timeout rather than
                // as a separate error.
                if (null == account) {
                    ToastUtils.show(mActivity.getSdkActivity(), MDKTools.getString("network_time_out"))
                    return
                }
                account.setLoginAccount(email)
                account.setType(2)
                account.setNewAccount()
                // The saved account returned by DBManager becomes the SDK's current account before
                // the screen closes.
                SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
                mActivity.getSdkActivity().finish()
                // Accounts that are already real-name verified finish login right away. Others go
                // through goRealName, and login completion is not triggered here.
                if (entity!!.getAccount().isRealName()) {
                    LoginManager.getInstance().loginResult(account.uid, account.token, account.type == 3)
                    MDKTools.analysisReport("signin_email_success")
                    return
                }
                goRealName()
            }

            override fun onError(e: Throwable?) {
                // Error handling is moved to the UI thread because it dismisses the progress
                // dialog and shows toasts or a dialog.
                mActivity.getSdkActivity().runOnUiThread {
                    dismissDialog()
                    if (e is APIException) {
                        // An APIException with an empty description gets the generic unknown-host
                        // text, and this check comes before the email-registered check.
                        if (TextUtils.isEmpty(e.getDescrible())) {
                            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), S.unknowHost)
                        } else if (e.isEmailReg()) {
                            TwoBottomBtnDialog(mActivity.getSdkActivity(), object : TwoBottomBtnDialog.OnClick {
                                override fun onClick(which: Int) {
                                    // Only button index 1 switches to logging in with this email
                                    // as a type-2 account. Any other choice just closes the
                                    // dialog.
                                    if (which == 1) {
                                        LoginManager.getInstance().account = email
                                        LoginManager.getInstance().type = 2
                                        LoginManager.getInstance().accountLogin(null)
                                    }
                                }
                            }, "email_exist", "re_register", "go_login").show()
                        } else {
                            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), e.getDescrible())
                        }
                        // Only API exceptions are logged; the network cases below only show
                        // toasts.
                        LogUtils.e("http error " + e.message)
                    } else if (e is UnknownHostException) { //当前无网络连接
                        ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), S.unknowHost)
                    } else if (e is SocketTimeoutException || e is HttpException) { //连接超时
                        ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), S.httpTimeOut)
                    } else if (e is ConnectException) {
                        ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), S.unknowHost)
                    } else {
                        ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), S.unknowHost)
                    }
                }
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * Opens real-name verification with mode 2. Success sends the same analytics event as an
     * already verified sign-up, and failure is ignored.
     */
    fun goRealName() {
        RealNameManager.getInstance().open(object : RealNameCallback {
            override fun onSuccess() {
                MDKTools.analysisReport("signin_email_success")
            }

            override fun onFailed() {}
        }, 2)
    }
}
