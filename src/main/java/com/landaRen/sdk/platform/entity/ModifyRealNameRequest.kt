package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/**
 * Body of modifyRealName: the new name and ID number, RSA-encrypted (isCrypto).
 */
class ModifyRealNameRequest(
    @SerializedName("action_ticket") val ticket: String,
    @SerializedName("realname") val realName: String,
    @SerializedName("identity_card") val identityCard: String,
    @SerializedName("is_crypto") val isCrypto: Boolean
)
