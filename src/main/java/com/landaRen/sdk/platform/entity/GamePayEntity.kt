/*
 * Parcelable payment request from the game. getAmountStr renders the integer amount as a
 * two-decimal string by left-padding it with zeros.
 */
package com.landaRen.sdk.platform.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class GamePayEntity(
    val amount: Int,
    val productName: String = "",
    val productId: String? = "",
    val productDesc: String? = "",
    val orderId: String? = "",
    val notifyUrl: String? = "",
    val expend: String? = ""
) : Parcelable {

    /**
     * Prepends num zeros recursively; when num is zero or less, str is returned unchanged.
     */
    private fun addZero(str: String, num: Int): String {
        if (num > 0) {
            return addZero("0$str", num - 1)
        }
        return str
    }

    // Formats the amount in cents as a decimal string, e.g. 5 -> "0.05"
    fun getAmountStr() : String {
        var p = amount.toString()
        // Padding to three digits keeps a digit before the point: 7 becomes "007", then "0.07";
        // 1234 needs no padding and gives "12.34".
        if (p.length < 3) {
            p = addZero(p, 3 - p.length)
        }
        return "${p.substring(0, p.length - 2)}.${p.substring(p.length - 2)}"
    }
}
