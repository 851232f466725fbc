/*
 * Wraps three requests to the SDK login host, each with its parameters completed unsigned through
 * HttpCompleteUtils. The first gets an action ticket for an account, the second a token for that
 * ticket, and the third the result once the check has run. The ticket request reports through a
 * progress subscriber and a callback, while the other two return Observables for the caller to
 * subscribe to.
 */
package com.landaRen.sdk.platform.module.shiren

import android.app.Activity
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.ProgressSubscriber

/**
 * Requests of the face (real person) check: the action ticket, the verification token for it, and
 * the verdict once the verification ran.
 */
object RealPeopleService {

    fun requestTicket(context: Activity, uid: String, token: String, action: String, next: (String) -> Unit) {
        val map = hashMapOf("action_type" to action, "account_id" to uid, "game_token" to token)
        HttpUtils.compose(api().createTicket(HttpCompleteUtils.completeNotSign(map)))
            .subscribe(object : ProgressSubscriber<TicketEntity>(context) {
                override fun call(t: TicketEntity?) {
                    // next runs only for a non-null, successful reply; in every other case it is
                    // simply not called.
                    t?.takeIf { it.isSuccess }?.let { next(it.ticket) }
                }
            })
    }

    fun requestRealPerson(ticket: String, operation: String?): Observable<RealPersonEntity> {
        val map = hashMapOf("action_ticket" to ticket, "realname_operation" to operation)
        return HttpUtils.compose(api().realPersonToken(HttpCompleteUtils.completeNotSign(map)))
    }

    fun requestResult(ticket: String, action: String): Observable<BindRealNameEntity> {
        val map = hashMapOf("action_ticket" to ticket, "action_type" to action)
        return HttpUtils.compose(api().realPersonResult(HttpCompleteUtils.completeNotSign(map)))
    }

    private fun api() = HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
}
