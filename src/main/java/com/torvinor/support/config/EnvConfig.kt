package com.torvinor.support.config

import org.json.JSONObject

/**
 * The settings of one environment (and game) from the config center: ids, keys and domains.
 */
class EnvConfig(json: JSONObject) {
    val env = json.optInt("env")
    val appId = json.optInt("app_id")
    val appKey: String = json.optString("app_key")
    val gameBiz: String = json.optString("game_biz")
    val domainPrefix: String? = json.optString("domain_prefix")
    val horizontal = json.optBoolean("horizontal", true)
    val area: String = json.optString("area")
    val apiSDKDomain: String = json.optString("api_sdk_domain")
    val userDomain: String = json.optString("user_domain")
    val activityDomain: String = json.optString("activity_domain")
    val dataReportDomain: String = json.optString("data_report_domain")
}
