package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The app and SDK the event came from.
 */
class ExtraInfo {
    @Expose
    @SerializedName("appid")
    var appid = ""

    @Expose
    @SerializedName("combo_version")
    var comboVersion = ""

    @Expose
    @SerializedName("client_merchant")
    var clientMerchant = ""
}
