package com.landaRen.sdk.userpermission.internal.utils

import android.content.Context
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler

object UPTools {

    /**
     * The text of key in the agreement SDK's strings (set by setLang or setEnv); the key itself when
     * missing.
     */
    fun getString(key: String): String {
        return UserAgreementHandler.instance.getString(key) ?: key
    }

    /**
     * The device language as "zh-cn" or "en".
     */
    fun getLanguage(context: Context?): String {
        return com.torvinor.module.ua.utils.UPTools.getLanguage(context!!)
    }
}
