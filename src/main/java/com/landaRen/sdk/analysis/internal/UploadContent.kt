package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The body of one analytics event: who sent it and what happened.
 */
class UploadContent {
    @Expose
    @SerializedName("common_info")
    var commonInfo: CommonInfo? = null

    @Expose
    @SerializedName("event_info")
    var eventInfo: EventInfo? = null
}
