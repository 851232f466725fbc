/*
 * Builds the three network calls of safe-phone binding as rx Observables: creating an action
 * ticket from an account id and game token, sending a captcha to a mobile number, and binding that
 * mobile with a captcha and ticket. Each method puts its parameters in a map and passes it through
 * HttpCompleteUtils.completeNotSign. It then calls an ApiServer created for a base domain and
 * wraps the result with HttpUtils.compose. No state is kept between calls, so any ticket must be
 * supplied by the caller.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils

class BindSafePhoneModel : ApiContract.CreateTicket, ApiContract.BindSafeMobile ,ApiContract.SendCaptchaWithManMachineVerify{
    /**
     * verifyHeader goes to the ApiServer call as its own argument, not inside the parameter map.
     * Null arguments stay in the map as null values.
     */
    override fun sendCaptcha(actionType: String?, ticket: String?, mobile: String?, safeMobile: Boolean, verifyHeader: String?): Observable<Any?> {
        val params = hashMapOf<String, Any?>(
                "action_type" to actionType,
                "action_ticket" to ticket,
                "mobile" to mobile,
                "safe_mobile" to safeMobile
        )
        return HttpUtils.compose(
                HttpUtils.create(
                        ApiServer::class.java,
                        MdkDomain.baseSdkLogin
                ).sendCaptcha(HttpCompleteUtils.completeNotSign(params), verifyHeader)
        )
    }

    /**
     * The action type is fixed to bind_safemobile, so this ticket is requested only for the
     * binding action.
     */
    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        val params = hashMapOf<String, Any?>(
                "action_type" to "bind_safemobile",
                "account_id" to uuid,
                "game_token" to token
        )
        return HttpUtils.compose(
                HttpUtils.create(
                        ApiServer::class.java,
                        MdkDomain.baseSdkLogin
                ).createTicket(HttpCompleteUtils.completeNotSign(params))
        )
    }
    /**
     * The area code is fixed at +86. This request goes to baseSdkGame, while the other two go to
     * baseSdkLogin.
     */
    override fun bindSafeMobile(captcha: String?, mobile: String?, ticket: String?, uid: String?): Observable<Any?> {
        val params = hashMapOf<String, Any?>(
                "area_code" to "+86",
                "captcha" to captcha,
                "mobile" to mobile,
                "ticket" to ticket,
                "uid" to uid
        )
        return HttpUtils.compose(
                HttpUtils.create(
                        ApiServer::class.java,
                        MdkDomain.baseSdkGame
                ).bindSafeMobile(HttpCompleteUtils.completeNotSign(params))
        )
    }
}
