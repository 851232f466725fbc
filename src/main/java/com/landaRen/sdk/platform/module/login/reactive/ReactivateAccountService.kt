/*
 * Sends a reactivation request for a frozen account to the login host.
 */
package com.landaRen.sdk.platform.module.login.reactive

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils

object ReactivateAccountService {
    /**
     * Reactivates the frozen account the ticket names; the answer logs it in.
     */
    fun reactivateAccount(ticket: String?): Observable<PhoneLoginEntity> {
        // The ticket goes into the map as given, even when null, under reactivate_ticket. The call
        // comes back through HttpUtils.compose as an Observable of the login answer.
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .reactivate(HttpCompleteUtils.completeNotSign(hashMapOf("reactivate_ticket" to ticket)))
        )
    }
}
