/*
 * Carries one state change with its identifier, url, path and error details, and can flatten
 * itself into a map.
 */
package com.torvinor.module.download.entity

class StateChangeEntity() {
    var state: Int = 0
    var identifier: String? = ""
    var url: String? = ""
    var path: String? = ""
    var errorCode = 0
    var errorMessage: String? = ""

    /**
     * Builds a new HashMap on each call, keyed by field name; null string fields stay in it as
     * null values.
     */
    fun toMap(): Map<String, Any?> {
        return hashMapOf<String, Any?>(
            "state" to state,
            "identifier" to identifier,
            "url" to url,
            "path" to path,
            "errorCode" to errorCode,
            "errorMessage" to errorMessage
        )
    }
}
