package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/**
 * Body of verifyMobileCaptcha: the code the SMS brought.
 */
class VerifyMobileCaptchaRequest(
    @SerializedName("action_ticket") val ticket: String,
    @SerializedName("action_type") val actionType: String,
    val captcha: String
)
