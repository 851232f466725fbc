/*
 * Posts a parameter map through OkhttpHelper, always passing an extra map with mdk set to true.
 */
package com.landaRen.sdk.platform.common.utils

import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper

object HttpUtils {

    fun <T> post(url: String, param: Map<String, Any>, callback: Callback<T>) {
        OkhttpHelper.post(url, param, hashMapOf("mdk" to "true"), callback,false)
    }
}
