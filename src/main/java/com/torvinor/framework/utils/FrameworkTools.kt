/*
 * Helpers that read a version with a fallback and parse JSON or integers, giving a default instead
 * of throwing.
 */
package com.torvinor.framework.utils

import com.torvinor.support.base.info.SDKInfo
import org.json.JSONObject

object FrameworkTools {

    fun getSdkVersion(defaultVersion: String): String {
        // A version of "0.0.0" counts as unset and yields defaultVersion.
        return SDKInfo.comboVersion.takeIf { it != "0.0.0" } ?: defaultVersion
    }

    /**
     * Never throws: null or malformed JSON gives an empty map.
     */
    fun jsonToMapSafety(json: String?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        try {
            val jsonObject = JSONObject(json ?: return map)
            // Values stay as org.json gives them: nested objects and arrays are not converted, and
            // a JSON null becomes JSONObject.NULL.
            jsonObject.keys().forEach { map[it] = jsonObject.opt(it) }
        } catch (e: Exception) {
            ComboLog.w("json to map failed: $json", e)
        }
        return map
    }

    fun stringToIntSafely(s: String?, default: Int): Int {
        // Null, non-numeric text, or a value beyond Int range such as "3000000000" each give
        // default.
        return s?.toIntOrNull() ?: default
    }
}
