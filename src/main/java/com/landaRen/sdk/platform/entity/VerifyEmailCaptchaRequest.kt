package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/**
 * Body of verifyEmailCaptcha: the code the email brought.
 */
class VerifyEmailCaptchaRequest(
    @SerializedName("action_ticket") val ticket: String,
    @SerializedName("action_type") val actionType: String,
    val captcha: String
)
