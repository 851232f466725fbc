/*
 * Carries version fields that Gson maps to snake_case JSON keys; @Expose includes each one when
 * only exposed fields are serialized, and every field starts at 0 or empty.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VersionInfo {
     // sdk环境，没有就为0
     @SerializedName("sdk_env")
     @Expose
     var sdkEnv = 0
     // 游戏版本
     @SerializedName("client_version")
     @Expose
     var clientVersion = ""
     // sdk的版本号
     @SerializedName("sdk_version")
     @Expose
     var sdkVersion = ""
     // 日志的版本号
     @SerializedName("log_version")
     @Expose
     var logVersion = ""
}
