/*
 * Binds a guest session to an email account that has a single password, either by logging in to an
 * existing account or by finishing an email registration. The login path first validates input,
 * then runs man-machine verification. It then logs in and stores the result as `SdkConfig`'s
 * `tempAccount`. From there it branches to device-grant verification, safe-phone binding, or
 * `goBindOrRealName`, which either calls `startBinding` or opens real-name authentication.
 * `startBinding` promotes `tempAccount` to the current account, so `tempAccount` must be set
 * before it, `goRealName` or `finish` continue the flow.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import org.json.JSONObject
import java.util.HashMap

class BindEmailSinglePwdPresenter(activity: BindEmailSinglePwdActivity) :
        BaseRegisterEmailPresenter<BindEmailSinglePwdActivity>(activity, BindEmailSinglePwdModel()) {

    /**
     * The captcha request carries verification data only when the key and all three geetest values
     * are present; otherwise it is sent with a null `MMTEntity`.
     */
    fun sendCaptcha(email: String?, mmtKey: String?, geeChallenge: String?, geeValidate: String?, geeSeccode: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("email_empty"))
            return
        }

        // Example: a non-empty `mmtKey` with an empty `geeSeccode` yields null, so the captcha
        // request goes out without any verification data.
        val mmtEntity: MMTEntity? = if (TextUtils.isEmpty(mmtKey) || StringUtils.isEmpty(geeChallenge, geeValidate, geeSeccode)) {
            null
        } else {
            MMTEntity().apply {
                key = mmtKey!!
                geetestChallenge = geeChallenge!!
                geetestValidate = geeValidate!!
                geetestSeccode = geeSeccode!!
            }
        }

        // Each request is added to `compositeSubscription` so the presenter keeps track of it. The
        // request uses the "regist" scene.
        compositeSubscription.add((mModel as BindEmailSinglePwdModel)
                .sendEmailCaptcha("regist", email!!, mmtEntity)
                .subscribe(object : ProgressSubscriber<Any>(mActivity.sdkActivity) {

                    override fun call(t: Any) {
                        ToastUtils.show(mActivity.sdkActivity.applicationContext,
                                String.format(MDKTools.getString("send_mail_success"), email))
                        // The activity is told the captcha was sent only on success; failures fall
                        // through to the default `ProgressSubscriber` handling.
                        mActivity.getCaptchaSuccess()
                    }
                })
        )
    }

    /**
     * These values tell the activity's `startMMT` which kind of verification to show: geetest with
     * a JSON payload, or the ali variant with a scene string.
     */
    companion object {
        const val TYPE_GEE = 1
        const val TYPE_ALI = 2
    }

    /**
     * The email is only checked for emptiness and is not sent; `createMMT("2")` decides whether
     * geetest or the ali scene is used.
     */
    fun startMMT(email: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("username_empty"))
            return
        }

        compositeSubscription.add(
                (mModel as BindEmailSinglePwdModel).createMMT("2")
                        .subscribe(object : ProgressSubscriber<CreateMMTEntity>(mActivity.sdkActivity) {

                            override fun call(t: CreateMMTEntity?) {
                                // A null response ends the flow silently, with no toast and no
                                // verification started.
                                if (null == t) {
                                    return
                                }
                                if (t.isGee()) {
                                    mActivity.startMMT(TYPE_GEE, t.toGeeJson())
                                } else {
                                    mActivity.startMMT(TYPE_ALI, null, t.mmtData?.aliScene!!)
                                }
                            }
                        })
        )
    }

    //登录 开始绑定邮箱流程
    fun login(username: String?, password: String?) {
        // Checks run in order and stop at the first failure: empty username, then empty password,
        // then length. Example: "abc12" has 5 characters and is rejected.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("password_empty"))
            return
        }
        if (password!!.length < 6) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("invaild_password"))
            return
        }

        // The real login happens only from `passed`, and the header produced by the verification
        // is forwarded to the login request.
        ManMachineVerify.verify(mActivity.sdkActivity,
                "/shield/api/login", "login", null, null, username, object : ManMachineVerify.MMVerifyCallback {
            override fun passed(header: String) {
                realLogin(username, password, header)
            }
        })
    }

    private fun realLogin(username: String?, password: String?, header: String) {
        compositeSubscription.add(
                (mModel as BindEmailSinglePwdModel).login(username, password, header)
                        .subscribe(object : ProgressSubscriber<PhoneLoginEntity>(mActivity.sdkActivity) {

                            override fun getNoticeText(): String {
                                return MDKTools.getString("phone_message_request")
                            }

                            // The account built from the response is marked type 2 and takes the
                            // typed username as its login account, not any value from the server.
                            override fun call(parentEntity: PhoneLoginEntity) {
                                val entity: LoginEntity = parentEntity.account

                                val account: Account = entity.toAccount().apply {
                                    loginAccount = username
                                    type = 2
                                }

                                // `tempAccount` is stored before branching, because `startBinding`
                                // and the real-name screen later read its uid and token from
                                // `SdkConfig`.
                                SdkConfig.getInstance().tempAccount = account

                                // When the device needs approval, the intent carries `back_model`
                                // plus the credentials, so the verification flow can return to
                                // this activity and repeat the single-password bind.
                                if (parentEntity.isDeviceGrantRequired) {
                                    val opents = Intent()
                                    opents.putExtra("back_model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
                                    opents.putExtra("username", username)
                                    opents.putExtra("password", password)
                                    opents.putExtra("bind_single_type", true)
                                    LoginManager.getInstance().startLoginVerify(mActivity.sdkActivity, entity.verifyMobile,
                                            entity.verifyType, !TextUtils.isEmpty(entity.mobile), !TextUtils.isEmpty(entity.safeMobile), opents, parentEntity)
                                } else {
                                    // While safe-phone binding runs, the layout is hidden. It is
                                    // shown again on both success and failure, but only success
                                    // continues to binding or real-name.
                                    if (parentEntity.isSafeMobileRequired) {
                                        mActivity.mLayout?.setVisibility(View.GONE)
                                        BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                                            override fun onSuccess() {
                                                goBindOrRealName(entity, account, username, password)
                                                mActivity.mLayout?.setVisibility(View.VISIBLE)
                                            }

                                            override fun onFailed() {
                                                mActivity.mLayout?.setVisibility(View.VISIBLE)
                                            }
                                        }, account.uid, account.token, account.email)
                                    } else {
                                        goBindOrRealName(entity, account, username, password)
                                    }
                                }


                            }
                        })
        )
    }

    /**
     * 跳转到绑定邮箱或者实名认证
     */
    internal fun goBindOrRealName(entity: LoginEntity, currentAccount: Account, username: String?, password: String?) {
        // An account that is already real-name verified binds straight away. Otherwise real-name
        // opens with request code 3 and the credentials, uid and token, so the bind can resume
        // afterwards.
        if (entity.isRealName) {
            MDKTools.analysisReport("guest_email_registered_success")
            startBinding()
        } else {
            val data = Intent()
            data.putExtra("username", username)
            data.putExtra("password", password)
            data.putExtra("uid", currentAccount.uid)
            data.putExtra("token", currentAccount.token)
            data.putExtra("bind_single_type", true)
            RealNameManager.getInstance().open("com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity", data, 3)
        }
    }

    /**
     * Builds the account from the registration response the same way as the login path (type 2,
     * login account set to the email). It stores it as `tempAccount`, then binds or goes to
     * real-name depending on `isRealName`.
     */
    override fun finish(email: String?, password: String?, entity: PhoneLoginEntity) {
        val account = entity.account.toAccount().apply {
            loginAccount = email
            type = 2
        }

        SdkConfig.getInstance().tempAccount = account
        MDKTools.analysisReport("guest_email_unregistered_success")

        if (entity.account.isRealName) {
            startBinding()
        } else {
            goRealName(email, password)
        }
    }

    /**
     * Only the verification type and data are passed to the activity; the email and password
     * arguments are not used here.
     */
    override fun startMMT(type: Int, gee: JSONObject?, ali: String, email: String, password: String) {
        mActivity.startMMT(type, gee, ali)
    }


    fun startBinding() {
        // `guest_id` comes from the current guest account, while `aid` and `token` come from
        // `tempAccount`. The map is then signed by `completeSign` before being sent.
        val map = HashMap<String, Any>()
        map["guest_id"] = SdkConfig.getInstance().currentAccount.uid
        map["device"] = SdkConfig.getInstance().gameConfig.deviceId
        map["aid"] = SdkConfig.getInstance().tempAccount.uid
        map["region"] = SdkConfig.getInstance().gameConfig.region
        map["token"] = SdkConfig.getInstance().tempAccount.token

        val hashMap = HttpCompleteUtils.completeSign(map)
        compositeSubscription.add((mModel as BindEmailSinglePwdModel).bind(hashMap)
                .subscribe(object : ProgressSubscriber<Any>(mActivity.sdkActivity) {

                    override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }

                    // Clearing `tempAccount` on error means a failed bind leaves no half-finished
                    // login behind for a later step to pick up.
                    override fun onError(e: Throwable?) {
                        SdkConfig.getInstance().tempAccount = null
                        super.onError(e)
                    }

                    override fun call(o: Any) {
                        // These values are read before `temp2Current`, because that call replaces
                        // the current account and the guest uid would otherwise be lost.
                        val guestUid = SdkConfig.getInstance().currentAccount.uid
                        val tempUid = SdkConfig.getInstance().tempAccount.uid
                        val token = SdkConfig.getInstance().tempAccount.token
                        SdkConfig.getInstance().temp2Current()
                        // The promoted account is saved and the guest record deleted before the
                        // activity closes.
                        DBManager.getInstance().saveOrUpdate(SdkConfig.getInstance().currentAccount)
                        DBManager.getInstance().deleteGuest()
                        mActivity.sdkActivity.finish()
                        // The bind and real-name callbacks fire only when the new current account
                        // has a mobile number or an identity card respectively, and each receives
                        // the new account's uid.
                        if (!TextUtils.isEmpty(SdkConfig.getInstance().currentAccount.mobile)) {
                            InitManager.getInstance()
                                    .callBindCallback(tempUid)
                        }
                        if (!TextUtils.isEmpty(SdkConfig.getInstance().currentAccount.identityCard)) {
                            InitManager.getInstance()
                                    .callRealNameCallback(tempUid)
                        }
                        // The success tips receive both the old guest uid and the new account's
                        // uid and token.
                        BindManager.instance
                                .bindSuccessTips(SdkConfig.getInstance().currentAccount.loginAccount, guestUid, tempUid, token)

                        MDKTools.analysisReport("guest_email_bind")
                    }
                })
        )
    }

    /**
     * The uid and token come from `tempAccount`, so this must run only after `finish` has stored
     * it.
     */
    private fun goRealName(email: String?, password: String?) {
        val data = Intent().apply {
            putExtra("username", email)
            putExtra("password", password)
            putExtra("uid", SdkConfig.getInstance().tempAccount.uid)
            putExtra("token", SdkConfig.getInstance().tempAccount.token)
            putExtra("bind_single_type", true)
        }

        RealNameManager.getInstance().open("com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity", data, 3)
    }
}
