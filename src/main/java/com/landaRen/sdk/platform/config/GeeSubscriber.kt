package com.landaRen.sdk.platform.config

import org.json.JSONObject

/**
 * Callback for a captcha step. geeKey supplies the challenge data, and onSuccess receives the
 * result, which may be null.
 */
internal interface GeeSubscriber {

    val geeKey: JSONObject

    fun onSuccess(result: String?)
}
