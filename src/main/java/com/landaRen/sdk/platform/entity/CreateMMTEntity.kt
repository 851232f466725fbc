/*
 * Holds the parsed mmt_data for a human check and turns it into the JSON a captcha step takes.
 * isGee tells whether gt is present; toGeeJson copies the challenge fields into a fresh object.
 */
package com.landaRen.sdk.platform.entity

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class CreateMMTEntity {

    @Expose
    @SerializedName("mmt_data")
    var mmtData: MMTData? = null


    class MMTData {
        val gt: String = ""
        val challenge: String = ""
        var success: Int = 0
            private set

        @Expose
        @SerializedName("new_captcha")
        val newCaptcha: String = ""

        @Expose
        @SerializedName("mmt_key")
        val mmtKey: String = ""

        @Expose
        @SerializedName("ali_appkey")
        val aliAppkey: String = ""

        @Expose
        @SerializedName("ali_scene")
        val aliScene: String = ""
    }

    /**
     * Returns false when mmtData is null or gt is empty.
     */
    fun isGee(): Boolean {
        return !TextUtils.isEmpty(mmtData?.gt)
    }

    fun toGeeJson(): JSONObject {
        return JSONObject().apply {
            // If mmtData is null, each value put here is null, and JSONObject.put removes a key
            // given null, so only new_captcha remains.
            put("success", mmtData?.success)
            put("challenge", mmtData?.challenge)
            put("mmt_key", mmtData?.mmtKey)
            put("gt", mmtData?.gt)
            // Always true, whatever newCaptcha was parsed as.
            put("new_captcha", true)
        }
    }


}
