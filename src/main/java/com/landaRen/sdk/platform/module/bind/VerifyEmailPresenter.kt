/*
 * Drives the email-verification step of binding: getCaptcha requests a ticket, then sendCaptcha
 * runs a man-machine check and, once it passes, has an email code sent, and verify later submits
 * the entered code with that same ticket. The ticket field is the state these steps share, so
 * getCaptcha must succeed before verify can send a real ticket. Each request is added to
 * compositeSubscription from the base presenter and reports through a ProgressSubscriber on the
 * host activity, while MDKTracker records a trace point at each stage.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.ToastUtils

class VerifyEmailPresenter(activity: VerifyEmailActivity) :
    BaseMvpPresenter<VerifyEmailActivity,
            VerifyEmailModel>(activity, VerifyEmailModel()) {

    /**
     * Set only from a successful ticket response in getCaptcha.
     */
    private var ticket: String = ""

    fun getCaptcha(uid: String?, token: String?) {
        compositeSubscription.add(mModel.createTicket(uid, token)
            .subscribe(object : ProgressSubscriber<TicketEntity>(mActivity.sdkActivity) {
                override fun call(t: TicketEntity?) {
                    // A null or unsuccessful response stops the flow here, so no check runs and no
                    // code is sent.
                    if (t != null && t.isSuccess) {
                        ticket = t.ticket
                        sendCaptcha(ticket)
                    }
                }
            })
        )
    }

    private fun sendCaptcha(ticket: String) {
        MDKTracker.traceVerify(2, 2)
        ManMachineVerify.verify(
            mActivity.sdkActivity,
            "/shield/api/emailCaptchaByActionTicket",
            "bind_mobile",
            null,
            null,
            null,
            object : ManMachineVerify.MMVerifyCallback {
                // The header handed back by a passed check becomes the verifyHeader of the send
                // request.
                override fun passed(header: String) {
                    compositeSubscription.add(mModel.sendCaptcha("bind_mobile",
                                                                 ticket,
                                                                 safeMobile = true,
                                                                 verifyHeader = header,
                                                                 mobile = null
                                                                 ).subscribe(
                        object : ProgressSubscriber<Any>(mActivity.sdkActivity) {
                            override fun call(t: Any?) {
                                // Timing starts only after the send succeeds; if mLayout is null
                                // this step is skipped.
                                mActivity.mLayout?.startTiming()
                                MDKTracker.traceVerify(2, 3)
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                MDKTracker.traceVerify(2, 4)
                            }
                        }))
                }
            })
    }

    fun verify(captcha: String?) {
        // TextUtils.isEmpty is true for null as well as an empty string, so the !! below only runs
        // on a non-null value; for example "12345" passes this check but fails the six-character
        // length test and shows the invalid-code toast.
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext,
                            MDKTools.getString("captcha_mail_empty")
                            )
            return
        } else if (captcha!!.length != 6) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext,
                            MDKTools.getString("invaild_mail_captcha")
                            )
            return
        }

        MDKTracker.traceVerify(2, 5)

        compositeSubscription.add(
            mModel.verifyEmail("bind_mobile", ticket, captcha)
                .subscribe(object : ProgressSubscriber<Any>(mActivity.sdkActivity) {

                    override fun call(t: Any?) {
                        // On success the activity is finished before the bind callback is told,
                        // and onSuccess runs only if BindManager holds a callback.
                        mActivity.sdkActivity.finish()
                        BindManager.instance.getVerifyEmailCallback()?.onSuccess()
                        MDKTracker.traceVerify(2, 6)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        MDKTracker.traceVerify(2, 7)
                    }
                }))

    }
}
