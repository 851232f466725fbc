package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each pay platform lists its pay types. Both lists default to empty when their keys are absent.
 */
class CheckPayWayEntity {

    @Expose
    @SerializedName("pay_plats")
    val payPlats: List<PayPlats> = emptyList()


    class PayPlats {
        val name: String = ""

        @Expose
        @SerializedName("pay_type")
        val payType: List<PayType> = emptyList()
    }

    class PayType {
        val name: String = ""
    }

}
