/*
 * Routes string-named calls to UAModule; only "show_user_agreement" does anything, and
 * invokeReturn always answers "{}".
 */
package com.landaren.combo.apt

import com.torvinor.module.ua.UAModule
import com.landaren.combo.base.IComboDispatcher

import org.json.JSONObject

object `UAModule$Dispatcher` : IComboDispatcher {

    override fun invoke(
        functionName: String,
        params: String?
    ) {
        // Null or malformed params become an empty JSONObject, so opt("obj") then yields null
        // instead of throwing.
        val paramObj = try {
            JSONObject(params?:"")
        } catch (e: Exception) {
            JSONObject()
        }
        when (functionName) {
            "show_user_agreement" -> UAModule.show(paramObj.opt("obj"))
        }
    }

    override fun invokeReturn(functionName: String, params: String?): String = "{}"
}
