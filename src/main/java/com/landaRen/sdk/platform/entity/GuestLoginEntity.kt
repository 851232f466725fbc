/*
 * Parsed reply from a guest login that builds the local Account for the guest.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.sdk.platform.common.utils.MDKTools

class GuestLoginEntity {

    @Expose
    @SerializedName("guest_id")
    val guestId: Long = -1
    var newly: Boolean = false
        private set

    /**
     * Uses the guest tip text as the login name, guest_id as uid (giving "-1" if it is missing),
     * account type 3 and the current time. Newly created guests are marked with setNewAccount.
     */
    fun obtainGuest(): Account = Account().apply {
        setLoginAccount(MDKTools.getString("guest_login_tips"))
        setUid(guestId.toString())
        setType(3)
        setLoginTime(System.currentTimeMillis())
        if (newly) {
            setNewAccount()
        }
    }

}
