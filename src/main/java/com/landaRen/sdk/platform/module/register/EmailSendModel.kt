/*
 * Builds the parameter maps for three email-registration requests and returns each as an Rx
 * Observable. register posts the credentials with the email code, sendEmailCaptcha asks for a code
 * to be mailed, and createMMT requests a verification challenge. In each method the map is
 * completed first. An ApiServer proxy is then created for the login domain, and the call's
 * Observable goes through HttpUtils.compose before it is returned.
 */
package com.landaRen.sdk.platform.module.register

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils

/**
 * Every request here first passes its parameter map through completeNotSign, then goes to
 * MdkDomain.baseSdkLogin.
 */
class EmailSendModel : ApiContract.EmailRegister, ApiContract.EmailCaptcha, ApiContract.CreateMMT {
    override fun register(email: String?, password: String?, mmtKey: String?,
                          geetestChallenge: String?,
                          geetestValidate: String?,
                          geetestSeccode: String?,
                          emailCaptcha: String?): Observable<PhoneLoginEntity> {

        // regist_url is the SDK version behind an Android_ prefix; for example, version 2.3 gives
        // Android_2.3.
        val params = hashMapOf<String, Any?>(
            "email" to email,
            "password" to password,
            "is_crypto" to true,
            "regist_url" to "Android_" + SdkConfig.getInstance().getVersion(),
            "captcha" to emailCaptcha
        )
        return HttpCompleteUtils.completeNotSign(params).let {
            HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).registerEmail(it))
        }
    }

    override fun sendEmailCaptcha(actionType: String, email: String, entity: MMTEntity? ): Observable<Any> {
        // The MMTEntity goes into the map as one object, not as separate fields, and it may be
        // null.
        return HttpCompleteUtils.completeNotSign(hashMapOf<String, Any?>(
            "action_type" to actionType,
            "email" to email,
            "mmt" to entity
        )).let {
            HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).emailCaptcha(it))
        }
    }
    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        // The map holds only constant values plus the current epoch time in milliseconds, so each
        // call sends a fresh now value.
        return HttpCompleteUtils.completeNotSign(hashMapOf<String, Any>(
                "scene_type" to 2,
                "now" to System.currentTimeMillis(),
                "mmt_type" to 1
        )).let {
            HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).createMMT(it))
        }
    }


}
