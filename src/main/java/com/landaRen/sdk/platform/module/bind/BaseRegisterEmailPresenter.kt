/*
 * Drives email registration behind a captcha. startMMT checks the email and password, asks the
 * model for a challenge with createMMT("2"), and passes it to the subclass's abstract startMMT as
 * type 1 with geetest JSON or type 2 with an ali scene. register is the second step: it
 * RSA-encrypts the password and sends it with the captcha fields. A successful register goes to
 * the subclass's finish, and an error goes either to the default ProgressSubscriber handling or to
 * showError. Both requests are added to compositeSubscription from the base presenter.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.ToastUtils
import org.json.JSONObject

abstract class BaseRegisterEmailPresenter<T : BaseMvpActivity<*>>(
    mBaseView: T,
    mBaseModel: BindEmailSinglePwdModel
) : BaseMvpPresenter<T, BindEmailSinglePwdModel>(mBaseView, mBaseModel) {

    /**
     * Subclasses run the captcha here; the call below passes gee with an empty ali for type 1, and
     * ali with a null gee for type 2.
     */
    abstract fun startMMT(
        type: Int,
        gee: JSONObject? = null,
        ali: String = "",
        email: String,
        password: String
    )

    /**
     * A null or empty email or password shows a toast and returns before any request is made.
     */
    fun startMMT(email: String?, password: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("password_empty"))
            return
        }

        val subscription = mModel.createMMT("2").subscribe(
            object : ProgressSubscriber<CreateMMTEntity>(mActivity.sdkActivity) {
                override fun getNoticeText(): String {
                    return MDKTools.getString("phone_message_request")
                }

                override fun call(t: CreateMMTEntity?) {
                    // A null response ends quietly and starts no captcha.
                    if (t == null) return
                    // The !! on email and password holds because the checks above have already
                    // returned on empty input.
                    if (t.isGee()) startMMT(1, gee = t.toGeeJson(), email = email!!, password = password!!)
                    else startMMT(2, ali = t.mmtData?.aliScene!!, email = email!!, password = password!!)
                }
            }
        )

        compositeSubscription.add(subscription)
    }

    fun register(
        email: String?,
        password: String?,
        mmtKey: String? = null,
        geetestChallenge: String? = null,
        geetestValidate: String? = null,
        geetestSeccode: String? = null,
        noticeText: String? = null,
        captcha: String? = ""
    ) {
        // The password leaves the device only in encrypted form, using the public key given here;
        // the email is sent as given.
        val enPassword = RSAUtils.encryptByPublicKey(
            password,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val subscription =
            mModel.register(email, enPassword, mmtKey, geetestChallenge, geetestValidate, geetestSeccode, captcha)
                .subscribe(
                    object : ProgressSubscriber<PhoneLoginEntity>(mActivity.sdkActivity) {
                        // An empty noticeText falls back to the phone_message_request key;
                        // otherwise noticeText itself is looked up as a string key.
                        override fun getNoticeText(): String {
                            return MDKTools.getString(
                                if (TextUtils.isEmpty(noticeText))
                                    "phone_message_request" else noticeText
                            )
                        }

                        // The handling is posted to the UI thread because it touches the progress
                        // dialog and the activity's views.
                        override fun onError(e: Throwable?) {
                            mActivity.sdkActivity.runOnUiThread {
                                // isShowError is true by default, so the subscriber's own error
                                // handling runs; a subclass that returns false instead closes the
                                // dialog, completes the subscriber and sends the error and email
                                // to showError.
                                if (isShowError()) {
                                    super.onError(e)
                                    return@runOnUiThread
                                }
                                dismissDialog()
                                onCompleted()
                                showError(e, email)
                            }
                        }

                        override fun call(entity: PhoneLoginEntity) {
                            finish(email, password, entity)
                        }
                    }
                )
        compositeSubscription.add(subscription)
    }

    /**
     * Receives the plain password, not the encrypted one, after a successful register.
     */
    abstract fun finish(email: String?, password: String?, entity: PhoneLoginEntity)

    /**
     * Does nothing by default and is reached only when isShowError is overridden to return false.
     */
    open fun showError(e: Throwable?, email: String?) {
    }

    open fun isShowError(): Boolean {
        return true
    }

}
