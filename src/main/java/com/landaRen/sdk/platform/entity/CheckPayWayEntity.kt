/*
 * Gson model of the available payment platforms, each with a name and a list of pay types. It is
 * Serializable so it can be passed between components.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CheckPayWayEntity : Serializable {

    @Expose
    @SerializedName("pay_plats")
    val payPlats: List<PayPlats> = emptyList()


    class PayPlats : Serializable {
        val name: String = ""

        @Expose
        @SerializedName("pay_type")
        val payType: List<PayType> = emptyList()
    }

    class PayType : Serializable {
        val name: String = ""
    }

}
