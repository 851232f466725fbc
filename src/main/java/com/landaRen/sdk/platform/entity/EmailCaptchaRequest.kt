package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/**
 * Body of emailCaptchaByTicket: sends a code to the account's email for the ticket's action.
 */
class EmailCaptchaRequest(
    @SerializedName("action_ticket") val ticket: String,
    @SerializedName("action_type") val actionType: String
)
