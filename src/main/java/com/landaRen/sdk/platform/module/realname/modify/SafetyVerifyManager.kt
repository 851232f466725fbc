package com.landaRen.sdk.platform.module.realname.modify

/**
 * The safety check a modify-real-name page is waiting for; a verification page of another way
 * (web type 7) ends it.
 */
object SafetyVerifyManager {
    var callback: ModifyRealNameService.VerifyCallback? = null

    @JvmStatic
    fun verifyOtherSuccess() {
        callback?.onSuccess()
    }

    @JvmStatic
    fun verifyOtherTicketInvalid(ticket: String?) {
        callback?.onTicketExpired()
    }
}
