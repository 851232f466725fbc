/*
 * Network calls for guest phone binding, all sent to MdkDomain.baseSdkLogin through ApiServer and
 * each wrapped by HttpUtils.compose. bind forwards a body the caller has already built. phoneLogin
 * and sendCapcha build a string map and serialize it with GsonUtils into a UTF-8 JSON request
 * body. For example, mobile and captcha plus the fixed "+86" area become a four-field JSON object
 * for phoneLogin.
 */
package com.landaRen.sdk.platform.module.bind

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.GsonUtils
import java.util.HashMap

/**
 * 游客绑定手机的api类
 */
internal class GuestBindPhoneModel : ApiContract.PhoneBinding,
    ApiContract.BasePhoneLoginWithManMachineVerify {

    /**
     * Adds no fields of its own; the whole request content comes from the caller.
     */
    override fun bind(body: RequestBody): Observable<Any> {
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).guestBind(body)
        )
    }

    override fun phoneLogin(
        mobile: String,
        captcha: String,
        action: String
    ): Observable<PhoneLoginEntity> {
        val params = HashMap<String, String>()
        params["mobile"] = mobile
        params["captcha"] = captcha
        params["action"] = action
        // The area is fixed here, so callers cannot choose it.
        params["area"] = "+86"
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin
        ).phoneLogin(
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.toString(params)
            )
        ))

    }

    /**
     * Unlike phoneLogin, this sends only mobile and area. verifyHeader may be null and is passed
     * next to the body to sendLoginCaptcha.
     */
    override fun sendCapcha(
        phoneNum: String,
        verifyHeader: String?
    ): Observable<LoginOrRegistCaptchaResp> {
        val params = HashMap<String, String>()
        params["mobile"] = phoneNum
        params["area"] = "+86"
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin
        ).sendLoginCaptcha(
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.toString(params)
            ), verifyHeader
        ))
    }
}
