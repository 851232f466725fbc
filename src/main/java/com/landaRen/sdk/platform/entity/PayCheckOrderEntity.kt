/*
 * Carries an order check result parsed by Gson; the derived flags below map the numeric status to
 * an outcome.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayCheckOrderEntity {

    var status = 0

    @SerializedName("goods_num")
    @Expose
    var productNumber = 0

    @SerializedName("goods_title")
    @Expose
    var productName = ""
    var amount = ""

    /**
     * Both 900 and 3 count as success; any status other than 3 and 900 to 903 sets none of the
     * four flags.
     */
    val isSuccessful
        get() = status == 900 || status == 3
    val isTimeOut
        get() = status == 901
    val isCancel
        get() = status == 902
    val isFailed
        get() = status == 903

}
