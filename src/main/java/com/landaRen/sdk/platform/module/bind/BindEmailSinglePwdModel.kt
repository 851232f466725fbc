/*
 * Builds request parameter maps for login, email registration and captcha, MMT creation, guest
 * binding and account checks, and sends each through an ApiServer that HttpUtils.create makes for
 * the MdkDomain.baseSdkLogin host. Each method returns the Observable that HttpUtils.compose wraps
 * around that call, for callers to chain on. Every method except bind passes its map through
 * HttpCompleteUtils.completeNotSign first; bind forwards a RequestBody built by the caller. The
 * methods share no state and need no call order.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils

/**
 * Implements several ApiContract interfaces in one model, and every request goes to the
 * MdkDomain.baseSdkLogin host.
 */
class BindEmailSinglePwdModel : ApiContract.AccountLogin, ApiContract.PhoneBinding,
    ApiContract.CreateMMT, ApiContract.EmailRegister, ApiContract.EmailCaptcha,
    ApiContract.BindEmail {
    override fun register(
        email: String?,
        password: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?,
        emailCaptcha: String?
    ): Observable<PhoneLoginEntity> {
        val params = HashMap<String, Any?>()
        params["email"] = email
        params["password"] = password
        params["is_crypto"] = true
        // The registration source tag joins "Android_" with the SDK version from SdkConfig, so a
        // version of 2.1 gives "Android_2.1".
        params["regist_url"] = "Android_${SdkConfig.getInstance().version}"
        // The four verification values are added only as a group, and only when
        // StringUtils.isEmpty returns false for them; otherwise none of these keys is sent.
        if (!StringUtils.isEmpty(mmtKey, geetestChallenge, geetestValidate, geetestSeccode)) {
            params["mmt_key"] = mmtKey
            params["geetest_challenge"] = geetestChallenge
            params["geetest_validate"] = geetestValidate
            params["geetest_seccode"] = geetestSeccode
        }
        // The captcha key is left out entirely when emailCaptcha is null or empty, rather than
        // being sent with a blank value.
        if (!TextUtils.isEmpty(emailCaptcha)) {
            params["captcha"] = emailCaptcha
        }

        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            ).registerEmail(
                HttpCompleteUtils.completeNotSign(params)
            )
        )
    }

    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        // The "now" value is the call time in milliseconds, so each createMMT call sends a
        // different map.
        val params = hashMapOf(
            "scene_type" to 2,
            "now" to System.currentTimeMillis(),
            "mmt_type" to 1
        )
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).createMMT(
                HttpCompleteUtils.completeNotSign(params)
            )
        )
    }

    /**
     * The body goes to guestBind as given, with no parameters added by completeNotSign.
     */
    override fun bind(body: RequestBody?): Observable<Any> {
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            ).guestBind(body)
        )
    }

    override fun login(username: String?, password: String?, headers: String?): Observable<PhoneLoginEntity> {
        // Fixed RSA public key used to encrypt the password
        val publicKey =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        // A null username throws NullPointerException here, before the password is encrypted or
        // any request is built.
        val account = username!!
        // Only the RSA-encrypted password enters the map, and is_crypto marks it as encrypted.
        val encryptByRSA = RSAUtils.encryptByPublicKey(password, publicKey)
        val params = HashMap<String, Any?>().apply {
            this["account"] = account
            this["password"] = encryptByRSA
            this["is_crypto"] = true
        }

        // The headers string goes to ApiServer.login as its own argument, separate from the
        // parameter map.
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).login(
                HttpCompleteUtils.completeNotSign(params), headers
            )
        )
    }

    override fun sendEmailCaptcha(
        actionType: String,
        email: String,
        entity: MMTEntity?
    ): Observable<Any?> {
        val params = HashMap<String, Any?>()
        params["action_type"] = actionType
        params["email"] = email
        // The mmt key is added only when an MMTEntity is supplied.
        entity?.let { params["mmt"] = entity }

        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .emailCaptcha(HttpCompleteUtils.completeNotSign(params))
        )
    }

    override fun checkAccount(
        loginAccount: String,
        device: String,
        entity: MMTEntity
    ): Observable<CheckAccountEntity> {
        val params = HashMap<String, Any?>()
        params["account"] = loginAccount
        params["device"] = device
        // The mmt key is sent only when the entity's isEmpty() returns false.
        if (!entity.isEmpty()) {
            params["mmt"] = entity
        }
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .checkAccount(HttpCompleteUtils.completeNotSign(params))
        )
    }

}
