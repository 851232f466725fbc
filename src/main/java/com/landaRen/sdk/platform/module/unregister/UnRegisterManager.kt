/*
 * Deletes the current account's stored record, and for account type 3 first asks the server to
 * delete the guest. unRegister picks a path from the current account type in SdkConfig. For type
 * 3, guestDelete signs the device id and uid and sends them through UnRegisterService. Only on
 * success does it remove the local guest record and call onSuccess. Any other non-zero type
 * removes the record by id and succeeds at once.
 */
package com.landaRen.sdk.platform.module.unregister

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.UnRegisterCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.support.http.ProgressSubscriber

object UnRegisterManager {

    @JvmStatic
    fun unRegister(callback: UnRegisterCallback?) {
        when (SdkConfig.getInstance().currentAccount?.type) {
            // Neither of these cases calls the callback, so a caller waiting on it gets no reply.
            null, 0 -> {
                //无账号或账号类型为0时不做处理
            }
            3 -> {
                guestDelete(callback)
            }
            else -> {
                removeCurrentAccount(false)
                callback?.onSuccess()
            }
        }
    }

    private fun guestDelete(callback: UnRegisterCallback?) {
        val body = hashMapOf<String, Any?>(
            "device" to SdkConfig.getInstance().getGameConfig().deviceId,
            "guest_id" to SdkConfig.getInstance().getCurrentAccount()?.uid
        )
        val requestBody = HttpCompleteUtils.completeSign(body)

        UnRegisterService.guestDelete(requestBody).subscribe(object :
            ProgressSubscriber<Any>(SdkConfig.getInstance().activity) {
            override fun call(t: Any?) {
                ComboLog.i("guest delete success")
                MDKTracker.trace(MDKTracker.VISITOR_DELETE_SUCCESS)
                // The local guest record is removed only after the server accepted the request, so
                // a failed request keeps it stored.
                removeCurrentAccount(true)
                callback?.onSuccess()
            }

            // Only a trace event is recorded here; the callback is not told about the failure.
            override fun onError(e: Throwable?) {
                super.onError(e)
                MDKTracker.trace(MDKTracker.VISITOR_DELETE_FAILED)
            }

        })
    }

    internal fun removeCurrentAccount(isGuest: Boolean) {
        if (isGuest) {
            // The account value is not used. It only stops deleteGuest from running when no
            // account is set.
            SdkConfig.getInstance().currentAccount?.let {
                DBManager.getInstance().deleteGuest()
            }
        } else {
            // A null id skips the delete.
            SdkConfig.getInstance().currentAccount?.id?.let {
                DBManager.getInstance().deleteById(it)
            }
        }
    }



}
