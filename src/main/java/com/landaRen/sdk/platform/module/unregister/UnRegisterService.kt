/*
 * Builds the guest-delete request: it creates an ApiServer client on MdkDomain.baseSdkLogin, calls
 * guestDelete with the signed body, and wraps the Observable with HttpUtils.compose for the caller
 * to subscribe to.
 */
package com.landaRen.sdk.platform.module.unregister

import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.support.http.HttpUtils

object UnRegisterService {
    fun guestDelete(body: RequestBody): Observable<Any> {
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).guestDelete(body)
        )
    }

}
