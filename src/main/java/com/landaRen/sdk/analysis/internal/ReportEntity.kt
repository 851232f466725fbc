package com.landaRen.sdk.analysis.internal

/**
 * One event as AnalysisSDK.report/reportV2 received it, on its way to the database.
 */
class ReportEntity {
    var appId: String? = null
    var channelId: Int? = null
    var comboVersion: String? = null
    var action: String? = null
    var openId: String? = null
    var channelVersion: String? = null
    var deviceId: String? = null
    var eventInfoExtra: Map<String, *>? = null

    override fun toString(): String {
        return "ReportEntity(appId=$appId, channelId=$channelId, comboVersion=$comboVersion, action=$action, openId=$openId, channelVersion=$channelVersion, deviceId=$deviceId, eventInfoExtra=$eventInfoExtra)"
    }
}
