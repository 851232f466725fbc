/*
 * Holds the SDK API base address and three agreement page URL templates, and builds request
 * headers and agreement URLs from them. setEnv replaces all four values from the config loaded for
 * an environment and biz, so it has to run before base or getAgreementUrl are read if the built-in
 * defaults are not wanted. getAgreementUrl picks a template by type and fills its four %s slots in
 * the order app_id, lang, channel_id, biz. getHeader builds a new map on each call from device
 * info and the agreement handler's current language and channel values.
 */
package com.torvinor.module.ua.constants

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.ua.UserAgreementHandler
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import java.net.URLEncoder

object UADomain {

    var base = "https://api-sdk.example/"
    var privateAgreement = "https://user.example#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var userAgreement = "https://user.example#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var minorsAgreement = "https://user.example#/about/teenagerAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"

    fun setEnv(env:Int,gameBiz:String){
        val config = ConfigCenter.loadConfig(env, gameBiz)
        base = config.apiSDKDomain
        // "?type=sdk" is placed before the "#", so it is sent as the page's query string rather
        // than becoming part of the fragment route.
        privateAgreement = config.userDomain + "?type=sdk" + "#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
        userAgreement = config.userDomain + "?type=sdk" + "#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
        minorsAgreement = config.userDomain + "?type=sdk" + "#/about/teenagerAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    }

    fun getHeader(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        // URLEncoder.encode without a charset uses the platform default encoding, so spaces and
        // non-ASCII device names become percent-escaped header text.
        map["x-rpc-device_id"] = URLEncoder.encode(SDKInfo.deviceId())
        map["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getSystemVersion())
        map["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
        map["x-rpc-device_name"] = URLEncoder.encode(DeviceUtils.getUserName(SDKConfig.instance.activity))
        map["x-rpc-client_type"] = SDKInfo.clientType.toString()
        map["x-rpc-language"] = URLEncoder.encode(UserAgreementHandler.instance.language)
        map["x-rpc-channel_version"] = URLEncoder.encode(UserAgreementHandler.instance.channelVersion)
        map["x-rpc-channel_id"] = URLEncoder.encode(UserAgreementHandler.instance.channelId)
        return map
    }

    fun getAgreementUrl(type: Int, appId: String, language: String, channelId: String, biz: String): String {
        // Any type other than 1 or 2, including 0, gets the minors template; for example, type 1
        // with "a", "en", "7", "x" yields the user template ending
        // "app_id=a&lang=en&channel_id=7&biz=x".
        return String.format(when (type) {
            1 -> { //UA_TYPE_USER_AGREEMENT
                this.userAgreement
            }
            2 -> { //UA_TYPE_PRIVATE_AGREEMENT
                this.privateAgreement
            }
            else -> { //UA_TYPE_MINORS_AGREEMENT
                this.minorsAgreement
            }
        }, appId, language, channelId, biz)
    }
}
