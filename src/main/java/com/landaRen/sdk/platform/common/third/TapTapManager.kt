/*
 * Wraps the TapTap login SDK in one shared manager and turns the resulting keys into a server
 * verification request. Building the single instance initializes the SDK and registers one login
 * callback. That callback sends success, cancel or error to whatever lambda the latest login call
 * stored, and adds toasts and tracing. The hosting activity must forward its results to
 * onActivityResult so the SDK can deliver them. compileTaptapModel builds the verify request, and
 * the two presenter helpers subscribe to a model's verify call, one with a progress subscriber and
 * one without.
 */
package com.landaRen.sdk.platform.common.third

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import rx.Observable
import rx.Subscription
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.http.SimpleSubscriber
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ToastUtils
import com.taptap.sdk.CallBackManager
import com.taptap.sdk.LoginManager
import com.taptap.sdk.LoginResponse
import com.taptap.sdk.TapTapLoginCallback
import com.taptap.sdk.TapTapSdk

/**
 * The private constructor means the holder's instance is the only one, so the SDK is initialized
 * and the callback registered just once.
 */
class TapTapManager private constructor() {

    companion object {

        /**
         * These codes are passed as the first argument of the login callback; the data argument is
         * non-null only with TYPE_SUCCESS.
         */
        const val TYPE_SUCCESS = 0
        const val TYPE_CANCEL = 1
        const val TYPE_ERROR = 2

        /**
         * Reading this creates the manager and runs init, so SdkConfig's activity and game config
         * must already be set.
         */
        val instance: TapTapManager = TapTapHolder.holder

    }

    object TapTapHolder {

        val holder = TapTapManager()

    }

    val callBackManager: CallBackManager = CallBackManager.Factory.create()
    /**
     * The default ignores results; each login call replaces it, so only the most recent caller
     * hears the outcome.
     */
    var callback: ((type: Int, data: LoginResponse?) -> Unit) = { _, _ -> }

    init {
        TapTapSdk.sdkInitialize(SdkConfig.getInstance().activity.applicationContext, SdkConfig.getInstance().gameConfig.taptapClientId)
        // In every branch the stored callback runs before the toast and trace calls.
        LoginManager.getInstance().registerCallback(
            callBackManager,
            object : TapTapLoginCallback<LoginResponse>() {
                override fun onSuccess(loginResult: LoginResponse) {
                    callback(TYPE_SUCCESS, loginResult)
                    MDKTracker.traceLogin(4, 6)
                }

                override fun onCancel() {
                    callback(TYPE_CANCEL, null)
                    ToastUtils.show(SdkConfig.getInstance().activity, MDKTools.getString("login_cancel"))
                    MDKTracker.traceLogin(4, 7)
                }

                override fun onError(throwable: Throwable) {
                    callback(TYPE_ERROR, null)
                    MDKTracker.traceLogin(4, 7)
                    ToastUtils.show(SdkConfig.getInstance().activity, MDKTools.getString("login_failed"))
                }
            }
        )
    }

    fun login(
        activity: Activity,
        callback: ((type: Int, data: LoginResponse?) -> Unit)
    ) {
        // This is stored before the SDK login starts so the registered callback reports to this
        // caller.
        this.callback = callback
        MDKTracker.traceLogin(4, 1)
        LoginManager.getInstance().logInWithReadPermissions(activity, "public_profile")
    }

    /**
     * Without this forwarding from the activity, the registered callback never fires and the
     * caller waits forever.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callBackManager.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    @JvmOverloads
    fun compileTaptapModel(macKey: String, kid: String, no_regist:Boolean = false): Observable<PhoneLoginEntity> {
        // The three values are serialized to JSON and then Base64-encoded into access_token, so
        // the server receives them as one field.
        val map = HashMap<String, Any>()
        map["mac_key"] = macKey
        map["kid"] = kid
        map["client_id"] = SdkConfig.getInstance().gameConfig.taptapClientId
        val params2: MutableMap<String, Any> = HashMap()
        params2["thirdparty"] = "tp"
        // Passed as given; with the default false, the flag is still sent.
        params2["no_regist"] = no_regist
        params2["access_token"] = Base64Utils.encode(GsonUtils.toString(map).toByteArray())
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .taptapVerify(HttpCompleteUtils.completeNotSign(params2))
        )
    }

    fun compilePresenterVerify(activity: Activity, mModel: ApiContract.TapTapVerify,
                               macKey: String?, kid: String?,
                               successCallback: (phone: PhoneLoginEntity) -> Unit,
                               failCallback: (throwable: Throwable?) -> Unit = {}): Subscription? {
        val result: Subscription
        // When either key is null or empty, this returns null without subscribing, so neither
        // callback runs and callers must handle a null Subscription.
        if (TextUtils.isEmpty(macKey) || TextUtils.isEmpty(kid)) return null
        result = mModel.taptapVerify(macKey, kid)
            .subscribe(object : ProgressSubscriber<PhoneLoginEntity>(activity) {
                override fun call(phoneLoginEntity: PhoneLoginEntity) {
                    successCallback(phoneLoginEntity)
                }

                override fun onError(e: Throwable?) {
                    // The base error handling runs first, then the caller's callback.
                    super.onError(e)
                    failCallback(e)
                }

                override fun isApiExceptionShow(): Boolean {
                    return false
                }

            })
        return result
    }

    /**
     * Same flow as compilePresenterVerify, but with no progress subscriber, non-null keys and a
     * required error callback. The subscriber receives the application context rather than the
     * activity.
     */
    fun compileNoProgressPresenterVerify(activity: Activity, mModel: ApiContract.TapTapVerify,
                                         macKey: String, kid: String,
                                         successCallback: (phone: PhoneLoginEntity) -> Unit,
                                         errorCallback: (throwable: Throwable?) -> Unit): Subscription? {
        val result: Subscription
        if (TextUtils.isEmpty(macKey) || TextUtils.isEmpty(kid)) return null
        result = mModel.taptapVerify(macKey, kid)
            .subscribe(object : SimpleSubscriber<PhoneLoginEntity>(activity.applicationContext) {
                override fun call(phoneLoginEntity: PhoneLoginEntity) {
                    successCallback(phoneLoginEntity)
                }

                override fun onError(e: Throwable?) {
                    // The base error handling runs before errorCallback, matching the progress
                    // variant.
                    super.onError(e)
                    errorCallback(e)
                }
            })
        return result
    }

    // Does nothing itself; obtaining the instance already runs the SDK setup
    fun init() {}

}
