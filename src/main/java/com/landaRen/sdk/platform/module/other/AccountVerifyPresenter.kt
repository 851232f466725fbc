/*
 * Drives a two-step account verification. getCode first passes a human-machine check, then
 * requests a pre-grant whose returned ticket is kept on the presenter. grant later exchanges that
 * ticket and the user's code for a new game token. The ticket field is the state shared between
 * the steps, so grant only proceeds after a successful getCode, and a failed pre-grant clears it.
 * Both requests are added to compositeSubscription and report their outcome to the activity and
 * the tracker.
 */
package com.landaRen.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils

class AccountVerifyPresenter(activity: AccountVerifyActivity) : BaseMvpPresenter<AccountVerifyActivity, AccountVerifyModel>(activity, AccountVerifyModel()) {
    /**
     * Empty until a pre-grant succeeds, and reset to empty when one fails; grant() refuses to run
     * while it is empty.
     */
    var ticket: String = ""
    fun getCode(phoneNumber: String, way: String, isAccountVerify: Boolean = false) {
        MDKTracker.traceVerify(1, 9)
        // The real request waits until the verification callback fires with a header, which
        // realGetCode forwards to the pre-grant call; if passed is never called, nothing is
        // requested.
        ManMachineVerify.verify(mActivity.sdkActivity, "/device/api/preGrantByTicket", "device_grant", null, phoneNumber, null, object : ManMachineVerify.MMVerifyCallback {
            override fun passed(header: String) {
                realGetCode(way, isAccountVerify, header)
            }
        })
    }

    private fun realGetCode(way: String, isAccountVerify: Boolean, verifyHeader: String) {
        val deviceId = SdkConfig.getInstance().gameConfig.deviceId
        // isAccountVerify picks which stored account supplies the device-grant value: the
        // temporary account when true, otherwise the current one.
        val deviceGrantTicket = if (isAccountVerify) {
            SdkConfig.getInstance().tempAccount.deviceGrantTicket
        } else {
            SdkConfig.getInstance().currentAccount.deviceGrantTicket
        }

        val subscription = mModel.preGrant(deviceId, way, deviceGrantTicket, verifyHeader).subscribe(object : ProgressSubscriber<PreGrantEntity>(mActivity.sdkActivity) {
            override fun call(preGrantEntity: PreGrantEntity?) {
                // A null body leaves the previous ticket untouched and tells the activity nothing.
                if (preGrantEntity == null) {
                    return
                }
                this@AccountVerifyPresenter.ticket = preGrantEntity.ticket
                mActivity.getCodeSuccess()
                MDKTracker.traceVerify(1, 10)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                // Clearing here means a ticket from an earlier success cannot be used by grant()
                // after a later pre-grant fails.
                ticket = ""
                MDKTracker.traceVerify(1, 11)
            }
        })
        compositeSubscription.add(subscription)
    }

    fun grant(type: Int, code: String?) {
        // A missing ticket is reported before an empty code, so the user is first told to request
        // a code.
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, MDKTools.getString("no_captcha"))
            return
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(mActivity.sdkActivity, MDKTools.getString("captcha_empty"))
            return
        }
        MDKTracker.traceVerify(1, 12)

        // The !! is backed by the isEmpty check above, which also returns for a null code.
        val subscription = mModel.grant(ticket, code!!).subscribe(object : ProgressSubscriber<GrantEntity>(mActivity.sdkActivity) {
            override fun call(grantEntity: GrantEntity?) {
                if (grantEntity != null) {
                    // The new token goes onto the current account, whichever account supplied the
                    // pre-grant value, and that account is then saved.
                    val current = SdkConfig.getInstance().currentAccount
                    current.token = grantEntity.gameToken
                    DBManager.getInstance().saveOrUpdate(SdkConfig.getInstance().currentAccount)
                    mActivity.verifySuccess()
                    MDKTracker.traceVerify(1, 13)
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                MDKTracker.traceVerify(1, 14)
            }
        })
        compositeSubscription.add(subscription)
    }
}
