package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Common
 */
class CommonInfo {
    // 用户id
    @Expose
    @SerializedName("user_id")
    var userId = ""

    // 平台
    @Expose
    @SerializedName("platform")
    var platform = ""

    // 设备名称
    @Expose
    @SerializedName("device_name")
    var deviceName = ""

    // 系统版本
    @Expose
    @SerializedName("system_version")
    var systemVersion = ""

    // 设备id
    @Expose
    @SerializedName("device_id")
    var deviceId = ""

    // app版本
    // 取值为 channelversion
    @Expose
    @SerializedName("app_version")
    var appVersion = ""

    // 包渠道
    // 取值为 channelId
    @Expose
    @SerializedName("pkg_channel")
    var pkgChannel = ""

    // 扩展字段
    @Expose
    @SerializedName("extra_info")
    var extraInfo: ExtraInfo? = null
}
