package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * What happened: the action and when.
 */
class EventInfo {
    @Expose
    @SerializedName("time")
    var time = ""

    @Expose
    @SerializedName("module_name")
    var moduleName = ""

    @Expose
    @SerializedName("extra_info")
    var extra_info: Map<String, *>? = null
}
