/*
 * Builds the request bodies for the bind flow and returns composed Observables, all sent through
 * ApiServer to MdkDomain.baseSdkLogin. phoneLogin and sendCapcha post raw JSON with the area fixed
 * to +86. createTicket and login pass their maps through HttpCompleteUtils.completeNotSign, while
 * thirdPartyBind uses completeSign.
 */
package com.landaRen.sdk.platform.module.bind

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils

class TaptapBindPhoneModel : ApiContract.ThirdPartyBind, ApiContract.AccountLogin, ApiContract.CreateTicket, ApiContract.BasePhoneLoginWithManMachineVerify {
    override fun phoneLogin(mobile: String, captcha: String, action: String): Observable<PhoneLoginEntity> {
        val map: MutableMap<String, Any> = HashMap()
        map["mobile"] = mobile
        map["captcha"] = captcha
        map["action"] = action
        // The area code is always +86, so only numbers with that country code can be sent.
        map["area"] = "+86"
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .phoneLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(map))))
    }

    override fun sendCapcha(phoneNum: String, verifyHeader: String?): Observable<LoginOrRegistCaptchaResp> {
        val map: MutableMap<String, Any> = HashMap()
        map["mobile"] = phoneNum
        map["area"] = "+86"
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .sendLoginCaptcha(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(map)), verifyHeader))
    }

    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        val map = HashMap<String, Any?>()
        // The ticket is requested with the action type bind_third. A null uuid or token is put
        // into the map as null.
        map["action_type"] = "bind_third"
        map["account_id"] = uuid
        map["game_token"] = token
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .createTicket(HttpCompleteUtils.completeNotSign(map)))
    }

    override fun thirdPartyBind(ticket: String?, macKey: String?, kid: String?): Observable<Any> {
        val signMap = HashMap<String, Any?>()
        signMap["mac_key"] = macKey
        signMap["kid"] = kid
        signMap["client_id"] = SdkConfig.getInstance().gameConfig.taptapClientId
        val param = HashMap<String, Any?>()
        param["action_ticket"] = ticket
        param["thirdparty"] = "tp"
        // The access_token is the Base64 of the JSON-serialised signMap. For example, macKey "m",
        // kid "k" and a client id "c" are serialised to a JSON object with mac_key, kid and
        // client_id, which is then encoded.
        param["access_token"] = Base64Utils.encode(GsonUtils.toString(signMap).toByteArray())
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .taptapBind(HttpCompleteUtils.completeSign(param)))
    }

    override fun login(username: String, password: String, headers: String?): Observable<PhoneLoginEntity> {
        // The password is encrypted with the given RSA public key before it is sent. is_crypto is
        // set to true next to it in the request.
        val safe = RSAUtils.encryptByPublicKey(password,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n")
        val map = HashMap<String, Any?>()
        map["account"] = username
        map["password"] = safe
        map["is_crypto"] = true
        // headers is passed through unchanged; the account presenter always calls this with null.
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .login(HttpCompleteUtils.completeNotSign(map), headers))
    }
}
