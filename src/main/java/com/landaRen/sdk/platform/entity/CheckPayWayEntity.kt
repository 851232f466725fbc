package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each pay platform lists its pay types. Both lists default to empty when their keys are absent.
 */
internal class CheckPayWayEntity {

    @Expose
    @SerializedName("pay_plats")
    val payPlats: List<PayPlats> = emptyList()


    internal class PayPlats {
        val name: String = ""

        @Expose
        @SerializedName("pay_type")
        val payType: List<PayType> = emptyList()
    }

    internal class PayType {
        val name: String = ""
    }

}
