/*
 * Holds the current server environment and builds the request headers and language-resource
 * locations that depend on it. setEnv maps an environment code to one of the HttpUrls base
 * addresses. isOS, isDev and isOversea read the stored code, and getLangBase,
 * getLanguageVersionPath and getLangPath use isDev and isOS to choose their results.
 */
package com.torvinor.support.base

import android.content.Context
import com.landaRen.support.utils.DeviceUtils
import com.torvinor.support.base.info.SDKInfo
import java.net.URLEncoder

object H {
    const val S_LANG = "https://webstatic.example/admin/mi18n/plat_oversea/m202003049/"
    const val S_LANG_TEST = "https://webstatic-test.example/admin/mi18n/plat_oversea/m202003049/"
    const val S_LANG_OS = "https://webstatic-sea.example/admin/mi18n/plat_oversea/m202003049/"
    /**
     * Starts as "0", and base starts equal to HTTP_CHINA's value, matching what setEnv("0") would
     * set.
     */
    var env: String = "0"
        private set

    var base = "https://api-sdk.example/"

    /**
     * A null code or one outside "0" to "6" leaves both env and base unchanged.
     */
    fun setEnv(env: String?) {
        if (env != null) {
            when (env) {
                "0" -> {
                    base = HTTP_CHINA
                    this.env = env
                }
                "6" -> {
                    base = HTTP_CHINA_DEV
                    this.env = env
                }
                "4" -> {
                    base = HTTP_CHINA_PRE
                    this.env = env
                }
                "2" -> {
                    base = HTTP_OS
                    this.env = env
                }
                "3" -> {
                    base = HTTP_OS_DEV
                    this.env = env
                }
                "5" -> {
                    base = HTTP_OS_PRE
                    this.env = env
                }
                "1" -> {
                    base = HTTP_SANDBOX
                    this.env = env
                }
            }
        }


    }

    fun isOS(): Boolean {
        return "2" == env || "3" == env
    }

    fun isDev(): Boolean {
        // Environment "3" counts as both dev and OS.
        return "1" == env || "3" == env || "6" == env
    }

    /**
     * Every overseas environment, the pre-release one ("5") included.
     */
    fun isOversea(): Boolean {
        return isOS() || "5" == env
    }


    /**
     * Returns a new map on each call, so callers may change it freely. The system version, device
     * id, model and name are URL-encoded. The language and channel values are inserted as they
     * are.
     */
    fun getHeader(): MutableMap<String, String> {
        val map: MutableMap<String, String> = HashMap()

        map["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getSystemVersion())
        map["x-rpc-device_id"] = URLEncoder.encode(SDKInfo.deviceId())
        map["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
        map["x-rpc-device_name"] = URLEncoder.encode(DeviceUtils.getUserName(BaseInfo.instance.activity as Context?))
        map["x-rpc-client_type"] = "2"
        map["x-rpc-language"] = BaseInfo.instance.lang
        map["x-rpc-channel_version"] = SDKInfo.channelVersion
        map["x-rpc-channel_id"] = SDKInfo.channelId.toString()

        return map
    }


    /**
     * web_res的语言
     */
    fun getLangBase(): String {
        // Dev is checked first. For example, env "3" returns S_LANG_TEST, and env "5" returns
        // S_LANG because isOS is false for it.
        return if (isDev()) S_LANG_TEST
        else {
            if (isOS()) S_LANG_OS else S_LANG
        }
    }

    fun getLanguageVersionPath(): String {
        // Every branch returns the same file name.
        return if (isDev()) "m202003049-version.json"
        else {
            if (isOS()) "m202003049-version.json"
            else "m202003049-version.json"
        }
    }

    fun getLangPath(): String {
        // The %s is meant to be filled through String.format with one value. Every branch returns
        // the same pattern.
        return if (isDev()) "m202003049-%s.json"
        else {
            if (isOS()) "m202003049-%s.json"
            else "m202003049-%s.json"
        }
    }
}
