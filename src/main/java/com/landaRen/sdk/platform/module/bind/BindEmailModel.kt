/*
 * Builds requests for the email-binding flow and returns them as Rx Observables. Each method fills
 * a parameter map and passes it through HttpCompleteUtils.completeNotSign. The result is sent
 * through an ApiServer created against MdkDomain.baseSdkLogin, and the call is wrapped with
 * HttpUtils.compose. createMMT yields a CreateMMTEntity, and checkAccount yields a
 * CheckAccountEntity for an account and device.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.support.http.HttpUtils

class BindEmailModel : ApiContract.BindEmail, ApiContract.CreateMMT {
    override fun createMMT(sceneType: String): Observable<CreateMMTEntity> {
        // The now field carries the current time in milliseconds, so no two calls send an
        // identical body.
        val map = hashMapOf(
                "scene_type" to 2,
                "now" to System.currentTimeMillis(),
                "mmt_type" to 1
        )
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            ).createMMT(HttpCompleteUtils.completeNotSign(map))
        )
    }

    override fun checkAccount(loginAccount: String, device: String, entity: MMTEntity): Observable<CheckAccountEntity> {
        val map = HashMap<String, Any>()
        map["account"] = loginAccount
        map["device"] = device
        // When entity.isEmpty() is true, the mmt key is left out entirely rather than sent with
        // empty content.
        if (!entity.isEmpty()) {
            map["mmt"] = entity
        }
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            ).checkAccount(HttpCompleteUtils.completeNotSign(map))
        )
    }
}
