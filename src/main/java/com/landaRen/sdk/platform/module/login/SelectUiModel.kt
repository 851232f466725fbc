/*
 * Provides the network calls the login presenter's contract needs. Guest login and token
 * auto-login create ApiServer requests against the login domain, while TapTap verification is
 * handed entirely to TapTapManager. Each method returns an Rx Observable to its caller.
 */
package com.landaRen.sdk.platform.module.login

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.GsonUtils

class SelectUiModel : ApiContract.AutoLogin, ApiContract.GuestLogin,
    ApiContract.TapTapVerify {
    override fun guestLogin(body: RequestBody?): Observable<GuestLoginEntity> {
        // Guest and auto-login requests both go to MdkDomain.baseSdkLogin and pass through
        // HttpUtils.compose.
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .guestLogin(body)
        )
    }

    /**
     * The uid and token go as given into a JSON object body with the keys "uid" and "token".
     */
    override fun verifyToken(uid: String?, token: String?): Observable<PhoneLoginEntity> {
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .autoLogin(
                    RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        GsonUtils.toString(mapOf("uid" to uid, "token" to token))
                    )
                )
        )
    }

    override fun taptapVerify(macKey: String, kid: String): Observable<PhoneLoginEntity> {
        // This one is not wrapped in HttpUtils.compose here, because TapTapManager builds the
        // whole Observable itself.
        return TapTapManager.instance.compileTaptapModel(macKey, kid)
    }
}
