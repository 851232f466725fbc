/*
 * Runs the network steps for changing a real-name record: fetching an action ticket, sending and
 * checking phone or email captchas, and submitting a new name and identity code. Every public
 * method except requestTicket takes a ticket string. Before a captcha is sent, ManMachineVerify
 * must pass, and the header it returns goes with the request. Captcha calls go through
 * ticketCommonHandler and the modify call through modifyRealNameHandler. Both handlers sort a
 * response into success, expired ticket (retCode -276) or failure, and show the server toast on
 * failure.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.support.http.BaseResponse
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.ToastUtils
import java.util.concurrent.TimeUnit

/**
 * 修改实名认证相关网络请求接口
 *
 */
object ModifyRealNameService {

    /**
     * Each step sends this value, either as action_type in a map or inside a request object, and
     * ManMachineVerify also receives it, so every call carries the same action.
     */
    private const val ACTION_TYPE = "modify_realname"

    //交给调用方去设置
    private var traceType: Int = 2


    /**
     * Replaces the traceType held by this singleton, which starts at 2. Every later
     * MDKTracker.traceRealName call, from any caller, reports the new value, so set it before
     * starting a step.
     */
    fun setTraceType(type: Int) {
        traceType = type
    }

    /**
     * 拿修改实名认证ticket
     */
    fun requestTicket(
        context: Activity,
        uid: String,
        token: String,
        action: ((String) -> Unit)
    ) {
        // The uid and token go in unchanged, and completeNotSign completes the map without a
        // signature.
        val map = hashMapOf(
            "action_type" to ACTION_TYPE,
            "account_id" to uid,
            "game_token" to token
        )
        // Unlike the handlers below, nothing here adds a timeout or retry to the ticket request.
        HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .createTicket(
                    HttpCompleteUtils.completeNotSign(map)
                )
        ).subscribe(object : ProgressSubscriber<TicketEntity>(context) {
            override fun call(t: TicketEntity?) {
                // The action runs only when a non-null response reports success. A null or failed
                // response calls nothing, so the caller gets neither a ticket nor an error signal.
                t?.takeIf { it.isSuccess }?.run {
                    val ticketEntity = this
                    action.invoke(ticketEntity.ticket)
                }
            }
        })
    }

    /**
     * 邮箱验证码验证
     */
    fun verifyEmailCaptcha(context: Activity, ticket: String, captcha: String, callback: VerifyCallback) {
        // Each captcha method logs one code before the request and wraps the caller's callback so
        // the outcome logs its own code first. Here 13 is logged before the request, 14 on
        // success, and 15 for both expiry and failure.
        MDKTracker.traceRealName(traceType, 13)
        val traceCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 14)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 15)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 15)
                callback.onFailed()
            }
        }

        val request = VerifyEmailCaptchaRequest(ticket, ACTION_TYPE, captcha)
        val call = HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
            .verifyEmailCaptcha(request)
        // The wrapper is passed instead of the caller's callback, so the result code is logged
        // before the caller hears of it.
        ticketCommonHandler(context, call, traceCallback)
    }

    /**
     * 手机验证码验证
     */
    fun verifyMobileCaptcha(context: Activity, ticket: String, captcha: String, callback: VerifyCallback) {
        // This follows the email check, with 6 logged before the request, 7 on success and 8 for
        // expiry or failure.
        MDKTracker.traceRealName(traceType, 6)
        val traceCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 7)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 8)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 8)
                callback.onFailed()
            }
        }

        val request = VerifyMobileCaptchaRequest(ticket, ACTION_TYPE, captcha)
        val call = HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
            .verifyMobileCaptcha(request)

        ticketCommonHandler(context, call, traceCallback)
    }

    /**
     * 修改实名认证
     * @param   realName 姓名.
     */
    fun modifyRealName(
        context: Activity,
        ticket: String,
        realName: String,
        identityCode: String,
        callback: ModifyRealNameCallback
    ) {
        // The name and the identity code are each encrypted with the same embedded RSA public key,
        // so neither goes into the request as plain text.
        val rsaRealName = RSAUtils.encryptByPublicKey(
            realName,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val rsaIdentityCode = RSAUtils.encryptByPublicKey(
            identityCode,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        // Unlike the captcha calls, this request goes to the baseSdkGame domain and logs no trace
        // codes.
        val request = ModifyRealNameRequest(ticket, rsaRealName, rsaIdentityCode, true)
        val call = HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
            .modifyRealName(request)
        modifyRealNameHandler(context, call, callback)
    }

    /**
     * 发送手机验证码
     */
    fun phoneCaptcha(
        context: Activity,
        ticket: String,
        phone: String,
        userName: String,
        callback: VerifyCallback
    ) {
        // Logs 3 before the human-machine check, then 4 on success and 5 for expiry or failure of
        // the send.
        MDKTracker.traceRealName(traceType, 3)

        val traceCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 4)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 5)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 5)
                callback.onFailed()
            }
        }

        // In this file the send request is built and made only inside passed, so unless passed
        // runs, neither the request nor the callback happens. The check receives the phone and
        // user name, with null in the email slot.
        ManMachineVerify.verify(
            context,
            "/shield/api/mobileCaptcha",
            ACTION_TYPE,
            null,
            phone,
            userName,
            object : ManMachineVerify.MMVerifyCallback {
                override fun passed(header: String) {
                    // As in requestTicket, the map is completed without a signature. The returned
                    // header is sent with it.
                    val request = hashMapOf(
                        "action_type" to ACTION_TYPE,
                        "action_ticket" to ticket,
                        "mobile" to "",
                        "safe_mobile" to false
                    )
                    val call = HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                        .sendCaptcha(HttpCompleteUtils.completeNotSign(request), header)
                    ticketCommonHandler(context, call, traceCallback)
                }
            }
        )

    }

    /**
     * 发送邮箱验证码
     */
    fun emailCaptcha(
        context: Activity,
        ticket: String,
        email: String,
        userName: String,
        callback: VerifyCallback
    ) {
        // Logs 10 before the check, 11 on success and 12 for expiry or failure.
        MDKTracker.traceRealName(traceType, 10)
        val traceCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 11)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 12)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 12)
                callback.onFailed()
            }
        }

        // Mirrors phoneCaptcha, with the email filled in and null in the phone slot. Once the
        // check passes, the request carries only the ticket, the action type and the header.
        ManMachineVerify.verify(
            context,
            "/shield/api/emailCaptchaByActionTicket",
            ACTION_TYPE,
            email,
            null,
            userName,
            object : ManMachineVerify.MMVerifyCallback {
                override fun passed(header: String) {
                    val request = EmailCaptchaRequest(ticket, ACTION_TYPE)
                    val call = HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                        .emailCaptchaByTicket(request, header)
                    ticketCommonHandler(context, call, traceCallback)
                }

            }
        )
    }

    /**
     * Used by both captcha sends and both captcha checks. Work runs on the IO scheduler and
     * results arrive on the main thread, so callbacks may update UI.
     */
    private fun ticketCommonHandler(
        context: Activity,
        call: Observable<BaseResponse<Any>>,
        callback: VerifyCallback
    ) {
        // timeout comes before retry, so each attempt gets its own 20 seconds. retry(3)
        // resubscribes on any error, timeouts included, so one request may be sent four times,
        // taking about 80 seconds before the error reaches the subscriber.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry(3)
            .subscribe(object : ProgressSubscriber<BaseResponse<Any>>(context) {
                override fun call(t: BaseResponse<Any>?) {
                    verifyTicketResponse(context, t, callback)
                }
            })

    }


    /**
     * Uses the same scheduling, timeout and retries as ticketCommonHandler, but on success it
     * passes the response data to the callback.
     */
    private fun modifyRealNameHandler(
        context: Activity,
        call: Observable<BaseResponse<ModifyRealNameEntity>>,
        callback: ModifyRealNameCallback
    ) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry(3)
            .subscribe(object : ProgressSubscriber<BaseResponse<ModifyRealNameEntity>>(context) {
                override fun call(t: BaseResponse<ModifyRealNameEntity>?) {
                    // A null response is ignored, and no callback method runs.
                    t?.apply {
                        when {
                            isSuccess -> {
                                callback.onSuccess(data)
                            }
                            // This is checked after isSuccess, so a successful response is never
                            // treated as expired.
                            retCode == -276 -> {
                                callback.onTicketExpired()
                            }
                            else -> {
                                // The server toast is already on screen when onFailed runs.
                                ToastUtils.show(context, toast)
                                callback.onFailed()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Checks are tried in order: success, then retCode -276 as an expired ticket, then anything
     * else as failure, with the toast shown. A null response calls nothing.
     */
    private fun verifyTicketResponse(
        context: Activity,
        t: BaseResponse<Any>?,
        callback: VerifyCallback
    ) {
        t?.apply {
            when {
                isSuccess -> {
                    callback.onSuccess()
                }
                retCode == -276 -> {
                    callback.onTicketExpired()
                }
                else -> {
                    ToastUtils.show(context, toast)
                    callback.onFailed()
                }
            }
        }
    }

    /**
     * Each non-null response reaches exactly one of these methods. onTicketExpired covers retCode
     * -276 and, unlike onFailed, shows no toast.
     */
    interface VerifyCallback {
        fun onSuccess()

        fun onTicketExpired()

        fun onFailed()
    }

    /**
     * Follows the same three outcomes as VerifyCallback, but onSuccess receives the modify call's
     * response data.
     */
    interface ModifyRealNameCallback {
        fun onSuccess(modifyRealNameEntity: ModifyRealNameEntity)

        fun onTicketExpired()

        fun onFailed()
    }


}
