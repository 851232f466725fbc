/*
 * Reads the device locale as a lowercase language tag and looks up UI strings, using the key
 * itself when no text is found.
 */
package com.torvinor.module.ua.utils

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.BaseInfo

object UPTools {

    fun getLanguage(context: Context): String {
        val resources = context.getResources()
        val locale = resources.getConfiguration().locale
        var language = locale.language
        if (!TextUtils.isEmpty(language)) {
            language = language.lowercase()
        }
        var country = locale.country
        if (!TextUtils.isEmpty(country)) {
            country = country.lowercase()
        }
        // Language "zh" with country "CN" gives "zh-cn"; an empty country leaves just "zh".
        if (!TextUtils.isEmpty(country)) {
            language += "-" + country
        }
        return language
    }

    fun getString(key: String): String {
        return BaseInfo.instance.getString(key) ?: key
    }
}
