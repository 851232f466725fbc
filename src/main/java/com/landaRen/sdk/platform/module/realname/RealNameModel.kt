/*
 * Implements the real-name contract with two unsigned requests to the SDK login domain.
 * createTicket sends the account id and game token to get a ticket for the bind-realname action.
 * bindIdentityCard sends an action ticket with the name and identity card number.
 */
package com.landaRen.sdk.platform.module.realname

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils

class RealNameModel : ApiContract.RealName {

    override fun createTicket(uuid: String, token: String): Observable<TicketEntity> {

        // action_type names the bind-realname operation, uuid goes out as account_id and token as
        // game_token.
        val map =
            hashMapOf(
                "action_type" to "bind_realname",
                "account_id" to uuid,
                "game_token" to token
            )

        val source =
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            ).createTicket(HttpCompleteUtils.completeNotSign(map))

        // Both requests build the same unsigned map against MdkDomain.baseSdkLogin; the source is returned
        // only after HttpUtils.compose.
        return HttpUtils.compose(source)

    }

    override fun bindIdentityCard(
        ticket: String,
        name: String,
        card: String
    ): Observable<BindRealNameEntity> {
        // The caller's ticket is sent under the key action_ticket, beside the realname and
        // identity_card fields.
        val map =
            hashMapOf(
                "action_ticket" to ticket,
                "realname" to name,
                "identity_card" to card
            )

        val source =
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            ).bindRealName(HttpCompleteUtils.completeNotSign(map))

        return HttpUtils.compose(source)
    }


}
