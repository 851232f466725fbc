/*
 * Resumes a saved account from the account picker by checking it again with the server, and the
 * account's numeric type picks one of three flows. Type 3 requests a new guest login for the
 * device, type 4 verifies the current TapTap access token, and every other type checks the stored
 * uid and token. Verifications that succeed end in goRealNameOrSuccess, which saves the returned
 * account, finishes the picker activity and then opens one follow-up screen or reports the login
 * result to LoginManager. Failures that make the saved account invalid delete it from DBManager,
 * set the "login_status" preference to true and may reopen phone or account login. Each Rx
 * subscription is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.content.Context
import android.view.View
import rx.Subscriber
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import com.taptap.sdk.AccessToken

/**
 * Presenter for SelectUiActivity, built with a new SelectUiModel for each instance; mActivity and
 * mModel are dereferenced with !! throughout.
 */
class SelectUiPresenter(activity: SelectUiActivity) : BaseMvpPresenter<SelectUiActivity, SelectUiModel?>(activity, SelectUiModel()) {
    /**
     * 发起对应账号的验证
     *
     * @param account 账号数据
     */
    fun startVerify(account: Account?) {
        // A null account returns at once, with no request, preference write or navigation.
        if (account == null) {
            return
        }

        // The guest flow does not use the stored uid or token; it sends the client type string and
        // the device id from the game config, with the game version as the g_version header.
        if (account.type == 3) {
            val paramMap: MutableMap<String?, String?> =
                hashMapOf(
                    "client" to SDKInfo.clientTypeString,
                    "device" to SdkConfig.getInstance().gameConfig.deviceId
                )
            val header: MutableMap<String, String> = mutableMapOf(
                "g_version" to SDKInfo.callerInfo.gameVersion
            )
            // guestLogin receives the result of completeSign, built from both maps, not the raw
            // parameter map.
            val params = HttpCompleteUtils.completeSign(paramMap, header)
            val subscription = mModel!!.guestLogin(params).subscribe(object : ProgressSubscriber<GuestLoginEntity?>(mActivity!!.sdkActivity as Activity?) {
                public override fun call(guestLoginEntity: GuestLoginEntity?) {
                    // The picker is finished before the guest is saved and reported; the third
                    // loginResult argument is true here and false in goRealNameOrSuccess.
                    mActivity!!.sdkActivity.finish()
                    val guest = guestLoginEntity!!.obtainGuest()
                    // The record returned by saveGuestAccount, not the parsed guest, becomes the
                    // current account.
                    SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveGuestAccount(guest)
                    LoginManager.getInstance().loginResult(guest.uid, guest.token, true)
                    LoginSuccessTipsManager.getInstance().showOld()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // The inherited error handling runs first, then login_status is set to true;
                    // the picker is not finished on this path.
                    PreferenceTools.saveBoolean(mActivity!!.sdkActivity as Context?, "login_status", true)
                }
            })
            compositeSubscription.add(subscription)
        } else if (account.type == 4) {
            // The TapTap flow reads the TapTap SDK's current token rather than any token stored on
            // the account.
            val accessToken = AccessToken.getCurrentAccessToken()
            // If the token is missing, or mac_key or kid is empty, the account cannot be verified,
            // so it is removed locally.
            if (StringUtils.isEmpty(accessToken?.mac_key,accessToken?.kid)) {
                PreferenceTools.saveBoolean(SdkConfig.getInstance().activity as Context?, "login_status", true)
                ToastUtils.show(mActivity!!.sdkActivity as Context?, MDKTools.getString("re_login"))
                //删除数据，尝试重新登录
                DBManager.getInstance().deleteById(account.id)
                val next = DBManager.getInstance().first
                // A login screen opens only when no saved account remains. isAccount() false picks
                // phone login and true picks account login, and the method then returns.
                if (next == null) {
                    if (!SdkConfig.getInstance().initConfig.isAccount()) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                }
                return
            }
            // compilePresenterVerify takes a success lambda and an error lambda and returns the
            // subscription. It may return null, and the null case below repeats the
            // empty-credential cleanup.
            val subscription = TapTapManager.instance.compilePresenterVerify(mActivity!!.sdkActivity as Activity,
                mModel!! as ApiContract.TapTapVerify,
                accessToken?.mac_key, accessToken?.kid,
                { entity ->
                    val backAccount = entity.getAccount().toTapTapAccount()
                    // The server's account is given the picked account's type and loginAccount, so
                    // the record saved later keeps them.
                    backAccount.type = account.type
                    backAccount.loginAccount = account.loginAccount

                    // The checks run in order: reactivation comes before safe-phone binding, which
                    // comes before the real-name checks in goRealNameOrSuccess.
                    if (entity.isReactiveRequired) {
                        // The account waiting for reactivation is held in SdkConfig for
                        // ReactivateAccountActivity; nothing is saved to DBManager and the picker
                        // is not finished on this path.
                        SdkConfig.getInstance().setLoggingAccount(backAccount)
                        ReactivateAccountActivity.navigate()
                    } else if (entity.isSafeMobileRequired) {
                        // mLayout is hidden while the bind-phone flow runs and is shown again on
                        // either outcome, but only onSuccess continues the login.
                        if (mActivity.mLayout != null) {
                            mActivity.mLayout!!.visibility = View.GONE
                        }
                        BindManager.instance.bindSafePhone(
                            object : BindSafePhoneCallback {
                                override fun onSuccess() {
                                    goRealNameOrSuccess(entity, backAccount)
                                    if (mActivity.mLayout != null) {
                                        mActivity.mLayout!!.visibility = View.VISIBLE
                                    }
                                }

                                override fun onFailed() {
                                    if (mActivity.mLayout != null) {
                                        mActivity.mLayout!!.visibility = View.VISIBLE
                                    }
                                }
                            },
                            backAccount.getUid(),
                            backAccount.getToken(),
                            backAccount.email
                        )
                    } else {
                        goRealNameOrSuccess(entity, backAccount)
                    }
                },
                { throwable ->
                    if (throwable is APIException) {
                        // An invalid token or code -288 deletes the account and always reopens
                        // login, even when other saved accounts remain. The exception's describle
                        // text is shown for every APIException, and other throwables are ignored
                        // here.
                        if (throwable.isTokenInvalid || throwable.code == -288) {
                            DBManager.getInstance().deleteById(account.id)
                            PreferenceTools.saveBoolean(SdkConfig.getInstance().activity as Context?, "login_status", true)
                            if (!SdkConfig.getInstance().initConfig.isAccount()) {
                                LoginManager.getInstance().phoneLogin(null)
                            } else {
                                LoginManager.getInstance().accountLogin(null)
                            }
                        }
                        ToastUtils.show(mActivity!!.sdkActivity.applicationContext, throwable.describle)
                    }
                })
            // A null subscription means no verification request was made. The code reports an
            // analysis event, then follows the same cleanup as the empty-credential path above.
            if (subscription == null) {
                MDKTools.analysisReport("taptap mac key or kid is empty")
                PreferenceTools.saveBoolean(SdkConfig.getInstance().activity as Context?, "login_status", true)
                ToastUtils.show(mActivity!!.sdkActivity as Context?, MDKTools.getString("re_login"))
                //删除数据，尝试重新登录
                DBManager.getInstance().deleteById(account.id)
                val next = DBManager.getInstance().first
                if (next == null) {
                    if (!SdkConfig.getInstance().initConfig.isAccount()) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                }
                return
            }
            compositeSubscription.add(subscription)
        } else {
            // All other types send the stored uid and token to verifyToken.
            val subscription = mModel!!.verifyToken(account.uid, account.token)
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity?>(mActivity!!.sdkActivity as Activity?) {
                    public override fun call(entity: PhoneLoginEntity?) {
                        // The reactivation ticket is copied onto the picked account itself, not
                        // onto a server copy, before that account is held for reactivation.
                        if (entity!!.isReactiveRequired) {
                            account.reactivateTicket = entity.account.reactivateTicket
                            SdkConfig.getInstance().setLoggingAccount(account)
                            ReactivateAccountActivity.navigate()
                        } else if (entity.isDeviceGrantRequired) {
                            PreferenceTools.saveBoolean(SdkConfig.getInstance().activity as Context?, "login_status", true)
                            // Type 1 goes to phone login and every other type goes to account
                            // login. The TapTap branch instead chooses by initConfig.isAccount().
                            if (account.type == 1) {
                                LoginManager.getInstance().phoneLogin(null)
                            } else {
                                LoginManager.getInstance().accountLogin(null)
                            }
                            LoginManager.getInstance().type = account.type
                            LoginManager.getInstance().account = account.getLoginAccount()
                            ToastUtils.show(mActivity!!.sdkActivity as Context?, MDKTools.getString("re_login"))
                        } else {
                            val backAccount = entity.getAccount().toAccount()
                            backAccount.type = account.type
                            backAccount.loginAccount = account.getLoginAccount()
                            if (entity.isSafeMobileRequired) {
                                // This flow hides the activity window's whole decor view instead
                                // of mLayout, and restores it on both bind outcomes.
                                val decorView = mActivity!!.sdkActivity.window.decorView
                                decorView.visibility = View.GONE
                                BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                                    override fun onSuccess() {
                                        goRealNameOrSuccess(entity, backAccount)
                                        decorView.visibility = View.VISIBLE
                                    }

                                    override fun onFailed() {
                                        decorView.visibility = View.VISIBLE
                                    }

                                },
                                    backAccount.getUid(),
                                    backAccount.getToken(),
                                    backAccount.getEmail()
                                )
                            } else {
                                goRealNameOrSuccess(entity, backAccount)
                            }
                        }
                    }

                    // Only an APIException with isTokenInvalid deletes the account and reopens
                    // login; every other error leaves it saved.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is APIException) {
                            if (e.isTokenInvalid) {
                                DBManager.getInstance().deleteById(account.id)
                                PreferenceTools.saveBoolean(SdkConfig.getInstance().activity as Context?, "login_status", true)
                                if (account.type == 1) {
                                    LoginManager.getInstance().phoneLogin(null)
                                } else {
                                    LoginManager.getInstance().accountLogin(null)
                                }
                                LoginManager.getInstance().type = account.type
                                LoginManager.getInstance().account = account.getLoginAccount()
                            }
                        }
                    }

                    // Supplies the token_invalid string as this subscriber's text for API
                    // exceptions.
                    override fun getAPIExceptionShow(): String {
                        return MDKTools.getString("token_invalid")
                    }
                } as Subscriber<in PhoneLoginEntity?>)
            compositeSubscription.add(subscription)
        }
    }

    /**
     * Shared end of successful TapTap and token verifications. saveOrUpdate stores the account and
     * its returned record becomes current, then the picker finishes, then at most one follow-up
     * runs in order: bind real name, modify real name, face verification.
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(backAccount)
        mActivity!!.sdkActivity.finish()
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(1)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)

        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            // Only this branch reports player_success and calls loginResult; the three earlier
            // branches only open their screens.
            MDKTools.analysisReport("player_success")
            LoginManager.getInstance().loginResult(backAccount.getUid(), backAccount.getToken(), false)
            LoginSuccessTipsManager.getInstance().showOld()
        }
    }
}
