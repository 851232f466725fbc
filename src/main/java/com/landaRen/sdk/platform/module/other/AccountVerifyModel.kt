/*
 * Builds the request bodies for the pre-grant and grant calls and sends them through ApiServer on
 * the MdkDomain.baseSdkGame base. Each body goes through HttpCompleteUtils.completeNotSign, and
 * each call is wrapped by HttpUtils.compose before the Observable is returned. The two preGrant
 * overloads differ in how they name the account: one uses a uid and game token, the other an
 * action ticket. grant then submits a ticket together with the entered code.
 */
package com.landaRen.sdk.platform.module.other

import rx.Observable
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.support.http.HttpUtils

class AccountVerifyModel : ApiContract.GrantWithManMachineVerify {
    /**
     * The device details are nested under a device key next to the account uid, game token and
     * way. verifyHeader goes to the service method separately from the body.
     */
    override fun preGrant(deviceId: String, way: String, token: String, uid: String, verifyHeader: String?): Observable<PreGrantEntity> {
        val map: MutableMap<String?, Any?> = hashMapOf(
                "device" to hashMapOf(
                        "device_id" to deviceId,
                        "device_name" to DeviceUtils.getUserName(SdkConfig.getInstance().activity.applicationContext),
                        "device_model" to DeviceUtils.getDeviceModel(),
                        "client" to SDKInfo.clientType
                ),
                "account_uid" to uid,
                "game_token" to token,
                "way" to way
        )
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                .preGrant(HttpCompleteUtils.completeNotSign(map), verifyHeader))
    }

    override fun preGrant(deviceId: String, way: String, actionTiket: String, verifyHeader: String?): Observable<PreGrantEntity> {
        val map: MutableMap<String?, Any?> = hashMapOf(
                "client" to SDKInfo.clientType,
                "device_id" to SdkConfig.getInstance().gameConfig.deviceId,
                "device_model" to DeviceUtils.getDeviceModel(),
                "device_name" to DeviceUtils.getUserName(SdkConfig.getInstance().activity.applicationContext)
        )
        val maps: MutableMap<String?, Any?> = hashMapOf(
                "action_ticket" to actionTiket,
                "device" to map,
                "way" to way
        )
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                .preGrantByTicket(HttpCompleteUtils.completeNotSign(maps), verifyHeader))
    }

    /**
     * The body holds only the ticket and the code typed by the user, and no verify header is
     * passed.
     */
    override fun grant(ticket: String, code: String): Observable<GrantEntity> {
        val map: MutableMap<String?, Any?> = hashMapOf(
                "ticket" to ticket,
                "code" to code
        )
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                .grant(HttpCompleteUtils.completeNotSign(map)))
    }
}
