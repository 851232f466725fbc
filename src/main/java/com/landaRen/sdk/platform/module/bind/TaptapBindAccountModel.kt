/*
 * Builds the network calls behind the third-party bind screen: creating a bind ticket, performing
 * the bind, and logging into an account. Each call is composed through HttpUtils against
 * MdkDomain.baseSdkLogin. Ticket and login parameters go through completeNotSign, while the bind
 * parameters go through completeSign.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils

class TaptapBindAccountModel : ApiContract.ThirdPartyBind, ApiContract.AccountLogin, ApiContract.CreateTicket {
    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        // The action_type is fixed to bind_third, and the account id and game token are passed as
        // given, even if null.
        val hashMap = hashMapOf<String, String?>(
                "action_type" to "bind_third",
                "account_id" to uuid,
                "game_token" to token
        );
        return HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                        .createTicket(HttpCompleteUtils.completeNotSign(hashMap))
        )
    }

    /**
     * The mac_key, kid and the configured client id are serialized to JSON, Base64-encoded, and
     * sent as access_token alongside the given ticket and the fixed thirdparty value.
     */
    override fun thirdPartyBind(ticket: String?, macKey: String?, kid: String?): Observable<Any> {
        val hashMap = HashMap<String, Any?>();
        hashMap["mac_key"] = macKey;
        hashMap["kid"] = kid;
        hashMap["client_id"] = SdkConfig.getInstance().gameConfig.taptapClientId;

        val jsonParam = HashMap<String, Any?>()
        jsonParam["action_ticket"] = ticket;
        jsonParam["thirdparty"] = "tp";
        jsonParam["access_token"] = Base64Utils.encode(GsonUtils.toString(hashMap).toByteArray());

        return HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                        .taptapBind(HttpCompleteUtils.completeSign(jsonParam))
        );
    }

    override fun login(username: String, password: String, headers: String?): Observable<PhoneLoginEntity> {
        // The password is RSA-encrypted with the public key held in this string before it is sent.
        // is_crypto marks it as encrypted.
        val passwdRsa = RSAUtils.encryptByPublicKey(password, "MIGfMA0GCStBWKu8MLZQKOFRD4ITWWESqFIOxUYRmphvRVPR6ZTxe/zamQM+FQs2rT9AsfQIoowd4WNX9uWzRVrAzctxGlvfGXXMcZJ6J2pqRKA3nOF3bBra8kRrB0gm\n8XaMZlvjko63nFVnjj3PkcZJQomWBUCG74ZjMwVWI9Bs/bjtSrawfLJSnGKmBm+B\nMqGj51cImSZbrb+aJUXICIRZ\n");

        val jsonParam = HashMap<String, Any?>()
        jsonParam["account"] = username
        jsonParam["password"] = passwdRsa
        jsonParam["is_crypto"] = true;

        // The headers argument is passed to ApiServer.login unchanged.
        return HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                        .login(HttpCompleteUtils.completeNotSign(jsonParam), headers)
        );
    }

}
