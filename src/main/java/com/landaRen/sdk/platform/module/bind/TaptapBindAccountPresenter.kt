/*
 * Binds a TapTap login to an existing account by chaining three requests: taptapBind logs in,
 * createTicket asks for a ticket using the returned uid and token, and startBinding sends the bind
 * request with that ticket. Each step starts only from the success callback of the one before, so
 * they always run in that order, and every subscription is added to compositeSubscription. The
 * login result is kept in loginEntity, which goRealNameOrBack reads later. goRealNameOrBack saves
 * the account, closes the screen, and then goes on to real-name binding, face verification or a
 * finished login.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils

class TaptapBindAccountPresenter(activity: TaptapBindAccountActivity) : BaseMvpPresenter<TaptapBindAccountActivity, TaptapBindAccountModel>(activity, TaptapBindAccountModel()) {
    /**
     * Null until the login step of taptapBind succeeds; goRealNameOrBack reads it later to build
     * and save the account.
     */
    private var loginEntity: LoginEntity? = null
    fun taptapBind(username: String, password: String, macKey: String?, kid: String?) {
        // An empty username or password shows a toast and returns before any request is made.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(mActivity.sdkActivity, MDKTools.getString("username_empty"))
            return
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity, MDKTools.getString("password_empty"))
            return
        }
        val login = mModel.login(username, password, null)
        val subscription = login.subscribe(object : ProgressSubscriber<PhoneLoginEntity>(mActivity.sdkActivity) {
            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun call(parentEntity: PhoneLoginEntity) {
                loginEntity = parentEntity.account
                // If the response has no account, uid and token both reach createTicket as null.
                val accountEntity = if (loginEntity != null) loginEntity!!.toAccount() else null
                val uid = accountEntity?.uid
                val token = accountEntity?.token
                createTicket(parentEntity, username, uid, token, macKey, kid)
            }
        })
        compositeSubscription.add(subscription)
    }

    fun createTicket(parentEntity: PhoneLoginEntity, username: String, uid: String?, token: String?, macKey: String?, kid: String?) {
        val createTicketEntityObservable = mModel.createTicket(uid, token)
        val subscription = createTicketEntityObservable.subscribe(object : ProgressSubscriber<TicketEntity>(mActivity.sdkActivity) {
            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun call(ticketEntity: TicketEntity) {
                // A ticket that is not a success ends the chain here without a message, and no
                // bind request is sent.
                if (ticketEntity.isSuccess) {
                    startBinding(parentEntity, username, ticketEntity.ticket, macKey, kid)
                }
            }
        })
        compositeSubscription.add(subscription)
    }

    fun startBinding(parentEntity: PhoneLoginEntity, username: String, ticket: String?, macKey: String?, kid: String?) {
        val subscribe = mModel.thirdPartyBind(ticket, macKey, kid).subscribe(object : ProgressSubscriber<Any?>(mActivity.sdkActivity) {
            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun call(result: Any?) {
                // When reactivation is required, the account is only set as the logging account
                // before navigating. goRealNameOrBack is skipped, so nothing is saved to the
                // database on this path.
                if (parentEntity.isReactiveRequired) {
                    SdkConfig.getInstance().setLoggingAccount(parentEntity.account.toAccount())
                    ReactivateAccountActivity.navigate()
                } else {
                    goRealNameOrBack(parentEntity, username)
                }
            }
        })
        compositeSubscription.add(subscribe)
    }

    private fun goRealNameOrBack(parentEntity: PhoneLoginEntity, username: String) {
        val account: Account?
        val loginEntity = loginEntity
        account = if (loginEntity != null) loginEntity.toAccount() else null

        if (account != null) {
            account.loginAccount = username
        }
        if (account != null) {
            // The bound account is saved with type 2 and with the username typed on this screen as
            // its loginAccount.
            account.type = 2
        }
        // The value returned by saveOrUpdate becomes the current account, and the bind screen is
        // finished before any follow-up screen opens.
        SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity.sdkActivity.finish()
        //这里是Taptap跳转单独处理的
        if (parentEntity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {}
            }, 5)
            return
        }
        // This branch does not return, so after opening the modify screen the flow still goes on
        // to the face check or loginResult.
        if (parentEntity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(parentEntity)
        }
        if (parentEntity.needRealPerson()) {
            FaceVerifyActivity.navigate(parentEntity)
            return
        }
        // The !! throws if no account was built, which happens when loginEntity was null.
        LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
        reportLoginSuccess()
    }

    private fun reportLoginSuccess() {
        val sdkConfig = SdkConfig.getInstance()
        // Exactly one analytics event is sent, and the isTemple check is made before isUser.
        if (sdkConfig.initConfig.isTemple()) {
            MDKTools.analysisReport("system_success")
        } else if (sdkConfig.initConfig.isUser()) {
            MDKTools.analysisReport("player_success")
        } else {
            MDKTools.analysisReport("passport_success")
        }
    }
}
