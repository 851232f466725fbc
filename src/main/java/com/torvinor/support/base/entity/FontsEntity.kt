/*
 * Holds one font record for Gson; only font_id has an explicit serialized name.
 */
package com.torvinor.support.base.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FontsEntity {
    @SerializedName("font_id")
    @Expose
    var fontId = ""
    var name = ""
    var url = ""
    var md5 = ""
}
