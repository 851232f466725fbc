/*
 * Runs TapTap login verification and everything that follows it. taptapVerify passes the model,
 * cast to the TapTap verify contract, to TapTapManager, which returns a subscription or null. Its
 * success lambda turns the returned entity into an account and sends it to one of three places:
 * reactivation, safe-phone binding, or straight to goRealNameOrBack. goRealNameOrBack saves the
 * account as current, closes the SDK activity, and then picks the next step: a real-name flow,
 * face verification, or a finished login. reportLoginSuccess picks one of three analytics event
 * names from the init config.
 */
package com.landaRen.sdk.platform.module.bind

import android.view.View
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.utils.ToastUtils

class BindTaptapPresenter(activity: BindTaptapActivity) :
    BaseMvpPresenter<BindTaptapActivity, BindTaptapModel>(
        activity,
        BindTaptapModel()
    )
{

    fun taptapVerify(macKey: String?, kid: String?) {
        val taptap = TapTapManager.instance;
        val activity = mActivity.sdkActivity;
        // The error lambda is empty, so a failed verification gets no handling here; only a null
        // subscription reaches the toast below.
        val subscription =
            taptap.compilePresenterVerify(
                activity,
                mModel as ApiContract.TapTapVerify,
                macKey,
                kid,
                { entity: PhoneLoginEntity ->
                    val account = entity.account.toTapTapAccount()
                    // The nick name becomes the login name and the type is set before any branch,
                    // so every path below works with this same filled-in account.
                    account.loginAccount = account.nickName
                    account.type = 4
                    if (entity.isReactiveRequired) {
                        // On the reactivation path the account is stored only as the logging
                        // account; goRealNameOrBack is not called and nothing is saved to the
                        // database.
                        SdkConfig.getInstance().loggingAccount = account
                        ReactivateAccountActivity.navigate()
                    } else if (entity.isSafeMobileRequired) {
                        // The SDK window stays hidden while safe-phone binding runs. Both
                        // callbacks make it visible again.
                        mActivity.sdkActivity.window.decorView.visibility = View.GONE;
                        BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                // After a successful bind, the flow goes on exactly as if no safe
                                // phone had been needed.
                                goRealNameOrBack(entity, account);
                                mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE;
                            }

                            override fun onFailed() {
                                // A failed bind drops the current account, so the login does not
                                // complete.
                                SdkConfig.getInstance().clearCurrentAccount();
                                mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE;
                            }
                        }, account.uid, account.token, account.email);
                    } else
                        goRealNameOrBack(entity, account)


                },
                {})
        if (subscription == null) {
            MDKTools.analysisReport("taptap mac key or kid is empty")
            ToastUtils.show(
                mActivity.sdkActivity,
                MDKTools.getString("login_failed")
            )
        } else {
            compositeSubscription.add(subscription)
        }
    }

    /**
     * Only the first true check applies, in this order: bind real name, modify real name, real
     * person. Only the last branch calls LoginManager.loginResult. In the bind-real-name branch,
     * success is reported only if that flow's callback succeeds. The account is saved and the
     * activity finished before any of these steps.
     */
    fun goRealNameOrBack(entity: PhoneLoginEntity, currentAccount: Account) {
        SdkConfig.getInstance()
            .currentAccount = DBManager.getInstance().saveTapTapAccount(currentAccount)
        mActivity.sdkActivity.finish()
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess();

                }

                override fun onFailed() {}
            }, 5)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            LoginManager.getInstance().loginResult(
                currentAccount.uid,
                currentAccount.token,
                false
            )
            LoginSuccessTipsManager.getInstance().showOld()
            reportLoginSuccess();
        }

    }

    /**
     * The checks run in order, so isTemple wins even when isUser is also true. The passport event
     * is the fallback when neither is true.
     */
    private fun reportLoginSuccess(){
        if (SdkConfig.getInstance().initConfig.isTemple()){
            MDKTools.analysisReport("system_success")
        }else if (SdkConfig.getInstance().initConfig.isUser())
            MDKTools.analysisReport("player_success")
        else
            MDKTools.analysisReport("passport_success")
    }

}
