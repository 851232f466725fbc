/*
 * Gson model of a created order: order number, currency and amount as strings, a foreign serial
 * and an encoded order string.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateOrderEntity {

    @Expose
    @SerializedName("order_no")
    val orderNo: String = ""
    val currency: String = ""
    val amount: String = ""

    @Expose
    @SerializedName("foreign_serial")
    val foreignSerial: String = ""

    @Expose
    @SerializedName("encode_order")
    val encodeOrder: String = ""
}
