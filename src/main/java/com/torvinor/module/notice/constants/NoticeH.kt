/*
 * Picks the base URL for notice requests: without a domain prefix, or for an env value other than
 * 0, 19, 2 or 20, it returns the current config's activityDomain; otherwise it puts the prefix
 * into the matching template.
 */
package com.torvinor.module.notice.constants

import android.text.TextUtils
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.config.ConfigCenter

object NoticeH {

    private const val GAME_PRO_CN = "https://%s-api.sdk-vendor.example/common/"
    private const val GAME_PRO_OS = "https://%s-api-os.sdk-vendor.example/common/"

    fun getUrl(): String {
        val config = ConfigCenter.currentConfig()
        if (TextUtils.isEmpty(SDKInfo.domainPrefix())) {
            return config.activityDomain
        }
        return when (SDKInfo.envInfo.env) {
            // CN environments
            0, 19 ->{
                String.format(GAME_PRO_CN,SDKInfo.domainPrefix())
            }
            // overseas environments
            2, 20 ->{
                String.format(GAME_PRO_OS,SDKInfo.domainPrefix())
            }
            else -> config.activityDomain
        }
    }

}
