package com.landaRen.sdk.platform.config

import org.json.JSONObject

/**
 * Callback for a captcha step. getGeeKey supplies the challenge data, and onSuccess receives the
 * result, which may be null.
 */
interface GeeSubscriber {

    fun getGeeKey(): JSONObject

    fun onSuccess(result: String?)
}
