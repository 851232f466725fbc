/*
 * Gson model of an account check: whether the account exists and whether a human check (mmt) is
 * required.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckAccountEntity {
    var exist: Boolean = false
        private set

    @Expose
    @SerializedName("mmt_requred")
    var mmtRequred: Boolean = false
        private set

}
