/*
 * Builds the HTTP calls for the email-verification step of binding, each sent through ApiServer at
 * MdkDomain.baseSdkLogin and wrapped by HttpUtils.compose into an Observable. A caller first gets
 * a ticket from createTicket, then passes that ticket to sendCaptcha and verifyEmail, which
 * identify the request by the ticket and the action type.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.support.http.HttpUtils

class VerifyEmailModel : ApiContract.CreateTicket, ApiContract.VerifyEmail,
    ApiContract.SendCaptchaWithManMachineVerify {

    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        // The action type is fixed here rather than taken from the caller, and the map passes
        // through HttpCompleteUtils.completeNotSign before it becomes the request.
        val body = hashMapOf<String, String?>()
        body["action_type"] = "bind_mobile"
        body["account_id"] = uuid
        body["game_token"] = token
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
            .createTicket(HttpCompleteUtils.completeNotSign(body)))
    }

    override fun verifyEmail(actionType: String, ticket: String, captcha: String): Observable<Any> {
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
            .verifyEmailCaptcha(VerifyEmailCaptchaRequest(ticket, actionType, captcha)))
    }

    override fun sendCaptcha(
        actionType: String,
        ticket: String,
        mobile: String?,
        safeMobile: Boolean,
        verifyHeader: String
    ): Observable<Any> {
        // Only the ticket and action type go into the request body; the man-machine verification
        // header is passed to emailCaptchaByTicket as a separate argument.
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .emailCaptchaByTicket(EmailCaptchaRequest(ticket, actionType),
                                      verifyHeader
                                      ))
    }
}
