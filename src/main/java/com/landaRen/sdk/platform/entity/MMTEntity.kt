/*
 * Holds a captcha result, either the three geetest fields or the ali data, with a key for the
 * request; the Gson names map the fields to snake_case JSON, and isEmpty tells whether a usable
 * result is present.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.StringUtils

class MMTEntity {
    var key =""
    @SerializedName(value = "geetest_challenge")
    @Expose
    var geetestChallenge =""
    @SerializedName(value ="geetest_validate")
    @Expose
    var geetestValidate =""
    @SerializedName(value ="geetest_seccode")
    @Expose
    var geetestSeccode =""

    @SerializedName(value ="ali_data")
    @Expose
    var aliData=""//ali的結果

    /**
     * The result is empty when key is blank; otherwise it is non-empty if StringUtils.isEmpty over
     * the three geetest fields is false or aliData is set.
     */
    fun isEmpty():Boolean{
        if (StringUtils.isEmpty(this.key)) return true
        if ((!StringUtils.isEmpty(this.geetestChallenge, this.geetestValidate, this.geetestSeccode))) return false
        if (!StringUtils.isEmpty(this.aliData)) return false
        return true
    }
}
