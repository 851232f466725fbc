/*
 * Binds a phone number to an account in two steps that share state: getCaptcha checks the number,
 * asks the model for a ticket, and on success runs a human verification check before asking for an
 * SMS captcha. bind then checks the number and captcha locally and sends them with the ticket
 * saved by getCaptcha. The ticket field is the only link between the two steps, so bind expects a
 * successful getCaptcha first. Every request is added to compositeSubscription and shows a
 * ProgressSubscriber dialog on the host activity.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools

class BindSafePhonePresenter(activity: BindSafePhoneActivity) : BaseMvpPresenter<BindSafePhoneActivity, BindSafePhoneModel>(activity, BindSafePhoneModel()) {
    /**
     * Written only when createTicket reports success, so it is null until then; a later successful
     * request replaces it, and bind always sends the latest value.
     */
    private var ticket: String? = null

    /**
     * The checks run in order (empty, then format) and stop at the first failure with a toast; a
     * null or unsuccessful ticket response is dropped without any message.
     */
    fun getCaptcha(mobile: String?, uid: String?, token: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity().applicationContext, MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity().applicationContext, MDKTools.getString("invaild_phone"))
            return
        }
        compositeSubscription.add(mModel!!.createTicket(getUid(uid), getToken(token)).subscribe(object : ProgressSubscriber<TicketEntity?>(mActivity.getSdkActivity() as Activity) {
            override fun call(ticketEntity: TicketEntity?) {
                if (ticketEntity != null && ticketEntity.isSuccess()) {
                    ticket = ticketEntity.ticket
                    sendCaptcha(ticketEntity.ticket, mobile)
                }
            }
        }))
    }

    /**
     * The captcha request is sent only from passed, with the verification extra attached; the
     * countdown on the layout starts only after that request succeeds, and trace codes 10 and 11
     * mark success and failure.
     */
    private fun sendCaptcha(ticket: String, phone: String?) {
        MDKTracker.traceVerify(2, 9)
        ManMachineVerify.verify(mActivity.getSdkActivity() as Activity, "/shield/api/mobileCaptcha", "bind_mobile", null, phone, null, object : ManMachineVerify.MMVerifyCallback {
            override fun passed(verifyExtra: String?) {
                compositeSubscription.add(mModel!!.sendCaptcha("bind_safemobile", ticket, phone, true, verifyExtra).subscribe(object : ProgressSubscriber<Any?>(mActivity.getSdkActivity() as Activity) {
                    override fun call(o: Any?) {
                        mActivity.mLayout.startTiming()
                        MDKTracker.traceVerify(2, 10)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        MDKTracker.traceVerify(2, 11)
                    }
                }))
            }
        })
    }

    /**
     * Rejects, in order, an empty number, a bad number format, an empty captcha and a captcha
     * whose length is not exactly 6 (for example "12345" fails only the last check), and then
     * binds with the saved ticket.
     */
    fun bind(mobile: String?, captcha: String?, uid: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity().applicationContext, MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity().applicationContext, MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(mActivity.getSdkActivity().applicationContext, MDKTools.getString("captcha_empty"))
            return
        }
        // TextUtils.isEmpty already rejected null, so the assertion cannot throw here.
        if (captcha!!.length != 6) {
            ToastUtils.show(mActivity.getSdkActivity().applicationContext, MDKTools.getString("invaild_captcha"))
            return
        }
        startBindSafeMobile(captcha, mobile, ticket, uid)
    }

    private fun startBindSafeMobile(captcha: String, phone: String?, ticket: String?, uid: String?) {
        MDKTracker.traceVerify(2, 12)
        // On success the host activity is finished before the registered callback, if there is
        // one, gets onSuccess; onError keeps the base handling and adds its own trace code.
        compositeSubscription.add(mModel!!.bindSafeMobile(captcha, phone, ticket, getUid(uid)).subscribe(object : ProgressSubscriber<Any?>(mActivity.getSdkActivity() as Activity) {
            override fun call(o: Any?) {
                mActivity.getSdkActivity().finish()
                val safeCallback: BindSafePhoneCallback? = BindManager.instance.getBindSafePhoneCallback()
                if (safeCallback != null) {
                    safeCallback.onSuccess()
                }
                MDKTracker.traceVerify(2, 13)
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                MDKTracker.traceVerify(2, 14)
            }
        }))
    }

    /**
     * Returns its input unchanged, as getUid does.
     */
    private fun getToken(token: String?): String? {
        return token
    }

    private fun getUid(uid: String?): String? {
        return uid
    }
}
