/*
 * Shows a reactivation screen inside the host SdkActivity, sends the logging account's
 * reactivation ticket, and then routes the returned account through one of several follow-up
 * flows. The companion navigate overloads start SdkActivity with a "model" extra naming this
 * class, and can add "code" or "mac_key"/"kid" extras that afterLogin later reads back from the
 * intent. With a temp account in SdkConfig, afterLogin either chains createTicket into
 * startTapTapBinding, when mac_key is present, or binds the guest through startBinding or
 * real-name binding. Without one, it runs device-grant verification, safe-phone binding or
 * realNameCheck. Each request's subscription goes into compositeSubscription, which onDestroy
 * cancels.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ToastUtils
import java.util.HashMap

/**
 * Built on BaseActivity from the host SdkActivity and the launching Intent; sdkActivity and intent
 * below refer to those two objects.
 */
class ReactivateAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {

    companion object {
        /**
         * 导航到重新激活账号界面
         */
        fun navigate() {
            // The intent targets SdkActivity, and this class is named only through the "model"
            // extra string.
            val intent = Intent(
                SdkConfig.getInstance().activity,
                SdkActivity::class.java
            )
            intent.putExtra(
                "model",
                "com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity"
            )
            // CLEAR_TOP removes any activities above an existing SdkActivity in the task instead
            // of stacking another one.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            SdkConfig.getInstance().activity.startActivity(intent)
        }

        /**
         * Adds "code" to the plain launch; afterLogin forwards it to the guest phone-binding
         * screen when real-name binding is required.
         */
        fun navigate(code: String) {
            val intent = Intent(
                SdkConfig.getInstance().activity,
                SdkActivity::class.java
            )
            intent.putExtra(
                "model",
                "com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity"
            )
            intent.putExtra("code", code)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            SdkConfig.getInstance().activity.startActivity(intent)
        }
        fun navigate(macKey: String?, kid: String?) {
            val context: Context = SdkConfig.getInstance().activity
            val intent = Intent(context, SdkActivity::class.java)
            // With an empty macKey both extras are left out, so getStringExtra("mac_key") later
            // returns null and afterLogin skips createTicket.
            if (macKey != "") {
                intent.putExtra("mac_key", macKey)
                intent.putExtra("kid", kid)
            }
            intent.putExtra("model", "com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity")
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            SdkConfig.getInstance().activity.startActivity(intent)
        }
    }

    private var mLayout: ReactivateAccountLayout? = null

    /**
     * Collects the subscriptions of the network requests started here so onDestroy can cancel any
     * that are still running.
     */
    var compositeSubscription = CompositeSubscription()

    init {
        mLayout = ReactivateAccountLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)
        MDKTracker.trace(MDKTracker.ACTIVE_REVEAL)

        // 重新激活账号
        mLayout?.setMainStyleListener {
            // If SdkConfig holds no logging account, the click does nothing.
            val account: Account? = SdkConfig.getInstance().loggingAccount
            if (account != null) {
                MDKTracker.trace(MDKTracker.ACTIVE_REQUEST)
                val subscription: Subscription = ReactivateAccountService.reactivateAccount(account.reactivateTicket)
                    .subscribe(object : ProgressSubscriber<PhoneLoginEntity>(sdkActivity) {
                        // Keeps the base error handling, then records the failure event.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            MDKTracker.trace(MDKTracker.ACTIVE_REQUEST_FAILED)
                        }

                        override fun call(entity: PhoneLoginEntity) {
                            MDKTracker.trace(MDKTracker.ACTIVE_REQUEST_SUCCESS)
                            ReactivateAccountService.reactivateAccount(account.reactivateTicket)
                            // An account of type 4 is converted with toTapTapAccount and any other
                            // type with toAccount; the original type and loginAccount are then
                            // copied over, so the result keeps how the user signed in.
                            val reactiveAccount: Account = if (account.type == 4) {
                                entity.account.toTapTapAccount()
                            } else {
                                entity.account.toAccount()
                            }
                            reactiveAccount.type = account.type
                            reactiveAccount.loginAccount = account.loginAccount
                            afterLogin(reactiveAccount, entity)
                        }

                        override fun getNoticeText(): String {
                            return MDKTools.getString("login_request")
                        }
                    })
                compositeSubscription.add(subscription)
            }
        }

        // 关闭
        mLayout?.setCloseOnClickListener {
            // Runs the back handling with true before finishing the host, and only then records
            // the close event.
            onBackPressed(true)
            sdkActivity.finish()
            MDKTracker.trace(MDKTracker.ACTIVE_CLOSE)
        }
    }

    override fun getBackModel(): String {
        return ""
    }

    /**
     * Routes the reactivated account: a temp account in SdkConfig selects the binding branches,
     * otherwise device-grant, safe-phone and real-name checks run in that order and the first that
     * applies ends this method.
     */
    fun afterLogin(reactiveAccount: Account, entity: PhoneLoginEntity) {
        if (SdkConfig.getInstance().tempAccount != null) {
            val accessToken = intent.getStringExtra("mac_key")
            // Non-null only when navigate(macKey, kid) stored a mac_key; uid and token of the
            // reactivated account go to createTicket.
            if (accessToken != null) {
                createTicket(entity, reactiveAccount.mobile, reactiveAccount.uid, reactiveAccount.token, accessToken,
                    intent.getStringExtra("kid")
                )
            } else {
                // startBinding later reads this temp account as "aid", and temp2Current runs after
                // a successful bind.
                SdkConfig.getInstance().tempAccount = reactiveAccount
                if (entity.needBindRealName()) {
                    sdkActivity.finish()
                    val intent = Intent()
                    // this.intent is the launching intent; the local intent only carries data to
                    // the guest binding screen.
                    intent.putExtra("code", this.intent.getStringExtra("code"))
                    intent.putExtra("uid", reactiveAccount.uid)
                    intent.putExtra("token", reactiveAccount.token)
                    RealNameManager.getInstance().open(
                        "com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity",
                        intent, 3)
                    return
                }
                startBinding(reactiveAccount)
            }
        } else {
            // The account is saved and made current before verification starts, and the host is
            // finished, so no later check here runs.
            if (entity.isDeviceGrantRequired) {
                SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(reactiveAccount)
                LoginManager.getInstance().startLoginVerify(
                    sdkActivity as Activity,
                    entity.account.verifyMobile,
                    entity.account.verifyType,
                    !TextUtils.isEmpty(entity.account.mobile),
                    !TextUtils.isEmpty(entity.account.safeMobile),
                    entity
                )
                sdkActivity.finish()
                return
            }
            if (entity.isSafeMobileRequired) {
                SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(reactiveAccount)
                // The host window stays hidden while the safe-phone binding runs, and both
                // callbacks make it visible again.
                sdkActivity.window.decorView.visibility = View.GONE
                BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                    override fun onSuccess() {
                        realNameCheck(entity, reactiveAccount)
                        sdkActivity.window.decorView.visibility = View.VISIBLE
                    }

                    // A failed binding finishes the host and returns to login selection instead of
                    // continuing to the real-name check.
                    override fun onFailed() {
                        sdkActivity.finish()
                        LoginManager.getInstance().selectUi()
                        sdkActivity.window.decorView.visibility = View.VISIBLE
                    }
                }, reactiveAccount.uid, reactiveAccount.token, reactiveAccount.email)
                return
            }
            realNameCheck(entity, reactiveAccount)
        }
    }

    /**
     * Finishes the host first, then takes the first step that applies in this fixed order: bind
     * real name, modify real name, face verification. For example, an entity that needs both
     * modification and face verification only opens ModifyRealNameActivity. Only when none applies
     * is the account saved as current and loginResult reported with false.
     */
    private fun realNameCheck(entity: PhoneLoginEntity, reactiveAccount: Account) {
        sdkActivity.finish()
        if (entity.needBindRealName()) {
            SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(reactiveAccount)
            sdkActivity.finish()
            val intent = Intent()
            intent.putExtra("uid", reactiveAccount.uid)
            intent.putExtra("token", reactiveAccount.token)
            RealNameManager.getInstance().open("", intent, 3)
            return
        }
        if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
            return
        }
        if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
            return
        }
        SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(reactiveAccount)
        LoginManager.getInstance().loginResult(reactiveAccount.uid, reactiveAccount.token, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending requests, so their callbacks do not run against the finished host.
        compositeSubscription.unsubscribe()
    }

    /**
     * 游客绑定原始账号
     */
    private fun startBinding(reactiveAccount: Account) {
        // guest_id comes from the current guest account, aid comes from the temp account set in
        // afterLogin, and token comes from the reactivated account; completeSign adds the
        // signature fields.
        val signMap: MutableMap<String, Any> = HashMap()
        signMap["guest_id"] = SdkConfig.getInstance().currentAccount.uid
        signMap["device"] = SdkConfig.getInstance().gameConfig.deviceId
        signMap["aid"] = SdkConfig.getInstance().tempAccount.uid
        signMap["region"] = SdkConfig.getInstance().gameConfig.region
        signMap["token"] = reactiveAccount.token
        val subscription1: Subscription = HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .guestBind(HttpCompleteUtils.completeSign(signMap))
        )
            .subscribe(object : ProgressSubscriber<Any>(sdkActivity) {
                override fun call(t: Any?) {
                    // These values are captured before temp2Current is called, and bindSuccessTips
                    // receives the captured values rather than re-reading SdkConfig.
                    val guestId = SdkConfig.getInstance().currentAccount.uid
                    val aid = SdkConfig.getInstance().tempAccount.uid
                    val token = SdkConfig.getInstance().tempAccount.token
                    SdkConfig.getInstance().temp2Current()
                    DBManager.getInstance().saveOrUpdate(SdkConfig.getInstance().currentAccount)
                    DBManager.getInstance().deleteGuest()
                    sdkActivity.finish()
                    // The bind and real-name callbacks fire only when the now-current account has
                    // a non-empty mobile or identityCard, and both receive aid.
                    if (!TextUtils.isEmpty(SdkConfig.getInstance().currentAccount.mobile)) {
                        InitManager.getInstance().callBindCallback(aid)
                    }
                    if (!TextUtils.isEmpty(SdkConfig.getInstance().currentAccount.identityCard)) {
                        InitManager.getInstance().callRealNameCallback(aid)
                    }
                    BindManager.instance.bindSuccessTips(
                        SdkConfig.getInstance().currentAccount.loginAccount,
                        guestId, aid, token)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Clearing the temp account means the next afterLogin takes the non-temp
                    // branch.
                    SdkConfig.getInstance().tempAccount = null
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }
            })
        compositeSubscription.add(subscription1)
    }

    /**
     * Requests an unsigned "bind_third" action ticket for the reactivated account; macKey and kid
     * are only passed through to startTapTapBinding. Either an unsuccessful response body or a
     * transport error ends in bindError.
     */
    fun createTicket(entity: PhoneLoginEntity, loginAccount: String, uid: String?, token: String?,
                     macKey: String?, kid: String?) {
        val signMap = HashMap<String, String?>()
        signMap["action_type"] = "bind_third"
        signMap["account_id"] = uid
        signMap["game_token"] = token
        val subscription1: Subscription =
            HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                    .createTicket(HttpCompleteUtils.completeNotSign(signMap))
            )
                .subscribe(object : ProgressSubscriber<TicketEntity>(sdkActivity) {
                    override fun call(ticketEntity: TicketEntity) {
                        if (ticketEntity.isSuccess) {
                            startTapTapBinding(entity, loginAccount, ticketEntity.ticket, macKey, kid)
                        } else {
                            bindError()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        bindError()
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }
                })
        compositeSubscription.add(subscription1)
    }

    /**
     * Sends the action ticket with an access_token built from the passed mac_key, kid and
     * configured client id, and on success promotes the temp account and continues in
     * goRealNameOrBack.
     */
    fun startTapTapBinding(entity: PhoneLoginEntity, loginAccount: String, ticket: String?,
                           macKey: String?, kid: String?) {
        val accessTokenMap = HashMap<String, Any?>()
        accessTokenMap["mac_key"] = macKey
        accessTokenMap["kid"] = kid
        accessTokenMap["client_id"] = SdkConfig.getInstance().gameConfig.taptapClientId
        val map = HashMap<String, Any?>()
        map["action_ticket"] = ticket
        map["thirdparty"] = "tp"
        // The map is serialized to JSON with Gson, turned into UTF-8 bytes and Base64-encoded, so
        // the server receives one opaque string rather than three fields.
        map["access_token"] = Base64Utils.encode(GsonUtils.toString(accessTokenMap).toByteArray())

        val subscription1: Subscription =
            HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                    .taptapBind(HttpCompleteUtils.completeSign(map))
            )
                .subscribe(object : ProgressSubscriber<Any>(sdkActivity) {
                    override fun call(result: Any?) {
                        SdkConfig.getInstance().temp2Current()
                        goRealNameOrBack(entity, loginAccount)
                    }

                    // bindError runs for every error; a repeated-bind APIException only adds a
                    // dedicated toast and skips the base handling, while any other error also
                    // reaches super.onError.
                    override fun onError(e: Throwable) {
                        bindError()
                        if (e is APIException && e.isBindRepeated()) {
                            ToastUtils.show(
                                sdkActivity,
                                MDKTools.getString("taptap_tips_phone_bind_repeated")
                            )
                            return
                        }
                        super.onError(e)
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }
                })
        compositeSubscription.add(subscription1)
    }

    /**
     * Rebuilds the account from the response with type 1 and the given loginAccount, saves it as
     * current and finishes the host. It then applies the same order as realNameCheck, except that
     * real-name binding is opened with empty callbacks and mode 5.
     */
    fun goRealNameOrBack(entity: PhoneLoginEntity, loginAccount: String) {
        var account: Account? = null
        if (entity.account != null) {
            account = entity.account.toAccount()
        }
        account?.loginAccount = loginAccount
        account?.type = 1
        SdkConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        sdkActivity.finish()
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {}
                override fun onFailed() {}
            }, 5)
            return
        }
        if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
            return
        }
        if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
            return
        }

        // Reached only when no real-name step is needed.
        LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
    }


    /**
     * Abandons the bind: finishes the host, reopens phone login and clears the temp account so
     * later logins do not take the binding branches.
     */
    fun bindError() {
        sdkActivity.finish()
        LoginManager.getInstance().phoneLogin(null)
        SdkConfig.getInstance().tempAccount = null
    }
}
