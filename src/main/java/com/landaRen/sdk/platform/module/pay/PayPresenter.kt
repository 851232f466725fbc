/*
 * Runs a purchase from order creation to a reported result. createOrder sends the order through
 * PayModel, and dealCreateOrderMsg passes the returned encoded order either to Alipay's PayTask on
 * a background AsyncTask or to a shared WebView. Once startCheck is called, the order status is
 * polled about once a second on the main-looper handler while a 30-second CountDownTimer runs. A
 * final status or the timer's end reports to PayActivity, and needCallback lets only the first
 * report through. onDestroy stops the timer, any pending poll, the WebView and the Alipay task.
 */
package com.landaRen.sdk.platform.module.pay

import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.http.ProgressSubscriber
import com.landaRen.support.http.SimpleSubscriber
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.sdk.platform.module.web.view.WebViewHolder

class PayPresenter(activity: PayActivity) :
    BaseMvpPresenter<PayActivity, PayModel>(activity, PayModel()) {

    /**
     * This timer is built once and restarted by each startCheck; its onFinish is what ends
     * polling.
     */
    private var timer: TimeCount = TimeCount(CHECK_TIME_OUT, CHECK_INTERVAL)

    /**
     * Holds the most recently scheduled poll so that onFinish and onDestroy can remove it; each
     * startAgain replaces it.
     */
    var runnable: Runnable? = null

    var mHandler: Handler = Handler(Looper.getMainLooper())

    var webview: WebView? = null
    /**
     * Taken from the create-order response and used by every status poll and by paySuccess; it
     * stays null when the response entity is null.
     */
    private var orderNo: String? = null
    private var asyncTask: AliPayAsyncTask? = null
    /**
     * Set by the timer's onFinish and cleared by startCheck; once it is true, startAgain stops
     * scheduling polls.
     */
    private var checkTimeUp = false
    fun createOrder(
        gameOrderId: String?,
        payPlat: Int,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        productDesc: String?,
        notifyUrl: String?,
        expend: String?,
        isHuaBei: Boolean,
        progressShow: Boolean = false,
        priceTier: String?,
    ) {

        // Only 2 maps to "weixin"; 1, 3 and any other value are sent as "alipay".
        val type = when (payPlat) {
            1 -> "alipay"
            2 -> "weixin"
            3 -> "alipay"
            else -> {
                "alipay"
            }
        }

        MDKTools.kibanaReport(
            hashMapOf(
                "pay_report" to "create order gameOrderId : $gameOrderId, payPlat : $payPlat, " +
                        "currency : $currency, amount : $amount , productId : $productId, " +
                        "productName : $productName, productDesc : $productDesc, " +
                        "notifyUrl: $notifyUrl, expend:$expend, " +
                        "isHuaBei: $isHuaBei, " +
                        "priceTier:$priceTier"
            )
        )
        LogUtils.d(
            hashMapOf(
                "pay_report" to "create order gameOrderId : $gameOrderId, payPlat : $payPlat, " +
                        "currency : $currency, amount : $amount , productId : $productId, " +
                        "productName : $productName, productDesc : $productDesc, " +
                        "notifyUrl: $notifyUrl, expend:$expend, " +
                        "isHuaBei: $isHuaBei, " +
                        "priceTier:$priceTier"
            ).toString()
        )

        // progressShow picks the subscriber: the progress variant locks pay-way selection first
        // and traces the outcome, while the plain one only reports.
        val subscriber: SimpleSubscriber<CreateOrderEntity> = if (progressShow) {
            mActivity.setNoPayWayLocked(true)
            object : ProgressSubscriber<CreateOrderEntity>(mActivity.sdkActivity) {
                override fun getNoticeText(): String {
                    return MDKTools.getString("pay_turn")
                }

                override fun call(entity: CreateOrderEntity?) {
                    MDKTools.kibanaReport(hashMapOf("pay_report" to "create order success, $entity"))
                    dealCreateOrderMsg(payPlat, isHuaBei, entity)
                    MDKTracker.tracePay(payPlat, 7)
                }

                override fun onError(throwable: Throwable) {
                    MDKTracker.tracePay(payPlat, 8)
                    MDKTools.kibanaReport(hashMapOf("pay_report" to "create order failed, code : $throwable"))
                    // Unlocks pay-way selection on failure; after a successful Alipay order, the
                    // unlock happens in AliPayAsyncTask.onPostExecute.
                    mActivity.setNoPayWayLocked(false)
                    // Errors other than an APIException flagged isAi or isPayRisk go to the base
                    // handler; flagged ones show the server's describle text in a tips dialog.
                    // Both paths post createOrderFinish.
                    if (!(throwable is APIException && (throwable.isAi || throwable.isPayRisk))) {
                        super.onError(throwable)

                        mHandler.post(Runnable {
                            mActivity.createOrderFinish()
                        })
                        return
                    }
                    // This branch skips super.onError, so dismissDialog is called here before the
                    // tips dialog is shown.
                    dismissDialog()
                    val ensureTipsDialog = EnsureTipsDialog(
                        mActivity.sdkActivity,
                        throwable.describle, MDKTools.getString("tips_ok")
                    )
                    ensureTipsDialog.setEnsureListener(View.OnClickListener { ensureTipsDialog.dismiss() })
                    ensureTipsDialog.show()
                    mHandler.post(Runnable {
                        mActivity.createOrderFinish()
                    })
                }
            }
        } else {
            object : SimpleSubscriber<CreateOrderEntity>(mActivity.sdkActivity.applicationContext) {
                override fun call(entity: CreateOrderEntity?) {
                    MDKTools.kibanaReport(hashMapOf("pay_report" to "create order success, $entity"))
                    dealCreateOrderMsg(payPlat, isHuaBei, entity)
                }

                override fun onError(throwable: Throwable) {
                    MDKTools.kibanaReport(hashMapOf("pay_report" to "create order failed, code : $throwable"))
                    if (!(throwable is APIException && (throwable.isAi || throwable.isPayRisk))) {
                        super.onError(throwable)

                        mHandler.post(Runnable {
                            mActivity.createOrderFinish()
                        })

                        return
                    }
                    val ensureTipsDialog = EnsureTipsDialog(
                        mActivity.sdkActivity,
                        throwable.describle, MDKTools.getString("tips_ok")
                    )
                    ensureTipsDialog.setEnsureListener(View.OnClickListener { ensureTipsDialog.dismiss() })
                    ensureTipsDialog.show()

                    mHandler.post(Runnable {
                        mActivity.createOrderFinish()
                    })

                }
            }
        }

        // The region argument is fixed to "CHN", and "pcredit" is passed only when isHuaBei is
        // true, otherwise an empty string.
        mModel.createOrder(
            SdkConfig.getInstance().gameConfig.deviceId,
            "CHN",
            gameOrderId,
            type,
            if (isHuaBei) "pcredit" else "",
            currency,
            amount,
            productId,
            productName,
            productDesc,
            notifyUrl,
            priceTier,
            expend
        ).subscribe(subscriber).apply {
            // Keeping the subscription in compositeSubscription ties the request to this
            // presenter's lifetime.
            compositeSubscription.add(this)
        }
    }

    /**
     * entity may be null; then orderNo becomes null and the pay starters receive a null encoded
     * order.
     */
    internal fun dealCreateOrderMsg(payPlat: Int, isHuaBei: Boolean, entity: CreateOrderEntity?) {
        MDKTools.analysisReport("payment_createorder")
        orderNo = entity?.orderNo

        // Every payPlat except 3 is saved under "pay_way"; 3 takes the same Alipay path as 1 but
        // leaves the stored choice unchanged.
        if (payPlat != 3) {
            PreferenceTools.saveInt(
                mActivity.sdkActivity.applicationContext, "pay_way", payPlat
            )
        }
        when (payPlat) {
            1 -> {
                startAliPay(entity?.encodeOrder, isHuaBei)

            }

            2 -> {
                startWxPay(entity?.encodeOrder)
            }

            3 -> {
                startAliPay(entity?.encodeOrder, isHuaBei)
            }
        }

    }

    // 周期性请求，两个请求间隔 1 秒，请求 30 秒。
    fun startCheck() {
        // The flag is reset before the timer starts so an earlier timeout does not block new
        // polling. The first request goes out at once, and later ones go out S ms after each
        // response.
        checkTimeUp = false
        timer.start()
        checkRequest()
    }

    private fun checkRequest() {
        mModel.checkOrder(orderNo)
            .subscribe(object : SimpleSubscriber<PayCheckOrderEntity>(mActivity.sdkActivity.applicationContext) {
                override fun call(entity: PayCheckOrderEntity?) {
                    // A null entity or a status that is not final schedules another poll. Success,
                    // cancel, failure and timeout each cancel the timer and report through
                    // needCallback.
                    when {
                        null == entity ->// nothing failed message
                            startAgain()
                        entity.isSuccessful -> {
                            timer.cancel()
                            if (needCallback()) {
                                mActivity.paySuccess(2, orderNo)
                            }
                        }
                        entity.isCancel -> {
                            timer.cancel()
                            if (needCallback()) {
                                mActivity.payCancel(2)
                            }
                        }
                        entity.isFailed -> {
                            timer.cancel()
                            if (needCallback()) {
                                mActivity.payFailed(2)
                            }
                        }
                        entity.isTimeOut -> {// 订单支付超时
                            timer.cancel()
                            if (needCallback()) {
                                mActivity.noResult()
                            }
                        }
                        else -> startAgain()
                    }
                }

                // Request errors are handled like a pending status, so polling continues until the
                // timer finishes.
                override fun onError(throwable: Throwable) {
                    startAgain()
                }
            }).apply {
                compositeSubscription.add(this)
            }
    }

    /**
     * Each poll is scheduled only after the previous response, so 30000 ms of timer at S = 1000
     * allows at most about 30 polls, and fewer when responses are slow.
     */
    private fun startAgain() {
        if (checkTimeUp) return
        runnable = Runnable { this.checkRequest() }
        if (!(runnable == null)) {
            mHandler.postDelayed(runnable!!, S)
        }
    }

    private fun startAliPay(encodeOrder: String?, isHuaBei: Boolean) {
        LogUtils.d("alipay $encodeOrder")
        MDKTools.kibanaReport(
            hashMapOf(
                "pay_report" to "start alipay ,data is $encodeOrder, isHuaBei is " +
                        "$isHuaBei"
            )
        )
        // A new task is created for each payment, and only the latest one is kept for onDestroy to
        // cancel.
        asyncTask = AliPayAsyncTask(isHuaBei)
        if (!(asyncTask == null)) {
            asyncTask!!.execute(encodeOrder)
        }
    }

    private fun startWxPay(url: String?) {
        MDKTools.kibanaReport(hashMapOf("pay_report" to "start wx pay ,the url is $url"))
        // The WebView comes from the shared WebViewHolder, and WXPayWebClient receives PayActivity
        // so it can report back to it.
        webview = WebViewHolder.instance.getWebView(mActivity.sdkActivity.applicationContext)
        if (!(webview == null)) {
            webview!!.webViewClient = WXPayWebClient(mActivity.sdkActivity, mActivity)
        }
        val map: MutableMap<String, String> = HashMap()
        // This header is sent with the page load.
        map["Referer"] = "https://pay-referer.example"
        if (!(webview == null)) {
            webview!!.loadUrl(url!!, map)
        }
    }

    // 手动关闭定时任务
    override fun onDestroy() {
        // The timer is cancelled first, so onFinish cannot fire after teardown and call into the
        // activity.
        super.onDestroy()
        timer.cancel()
        if (!(runnable == null)) {
            mHandler.removeCallbacks(runnable!!)
        }
        WebViewHolder.instance.onDestroy(webview)
        if (!(asyncTask == null)) {
            asyncTask!!.cancel(true)
        }
    }

    /**
     * 判断是否需要回调
     * true 需要调用业务方回调，false 不需要回调
     */
    private fun needCallback(): Boolean {
        // The first call sets isWeChatCallback and returns true; later calls return false. For
        // example, if a poll reports success and the timer then finishes, only paySuccess reaches
        // the activity. The flag lives on PayActivity, so only the activity can reset it.
        return if (!mActivity.isWeChatCallback) {
            mActivity.isWeChatCallback = true

            true
        } else {
            false
        }
    }

    // 订单查询超时定时器
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Ticks only log; all the work happens in onFinish.
         */
        override fun onTick(millisUntilFinished: Long) {
            LogUtils.d("onTick:$millisUntilFinished")
        }

        /**
         * Setting the flag first makes sure a poll response still in flight will not schedule
         * another poll through startAgain.
         */
        override fun onFinish() {
            checkTimeUp = true
            if (needCallback()) {
                mActivity.noResult()
            }
            if (!(runnable == null)) {
                mHandler.removeCallbacks(runnable!!)
            }
        }
    }

    inner class AliPayAsyncTask(private val isHuaBei: Boolean) :
        AsyncTask<String, String, AliPayResult>() {

        /**
         * payV2 blocks until the Alipay flow returns, which is why it runs in doInBackground;
         * params[0] is the encoded order from createOrder.
         */
        override fun doInBackground(vararg params: String): AliPayResult? {

            val result: Map<String, String>
            val alipay = PayTask(mActivity.sdkActivity)
            result = alipay.payV2(params[0], true)
            LogUtils.d("ali result:$result")


            return AliPayResult(result)
        }

        /**
         * Runs on the main thread. It ends the create-order state and unlocks pay-way selection
         * before looking at the result, so this happens even when result is null.
         */
        override fun onPostExecute(result: AliPayResult?) {
            super.onPostExecute(result)
            MDKTools.kibanaReport(hashMapOf("pay_report" to "alipay result is $result"))
            mActivity.createOrderFinish()
            mActivity.setNoPayWayLocked(false)

            if (null == result) {
                return
            }


            mActivity.sdkActivity.setVisible(true)

            // Only cancel and success are reported here; any other Alipay result makes no
            // callback.
            when {
                result.isCancel -> {
                    mActivity.payCancel(1)
                }
                result.isSuccess -> {
                    mActivity.paySuccess(1, orderNo)
                }
            }
        }
    }

    companion object {
        /**
         * This gives 30 seconds of polling, a timer tick every 1 s, and S = 1 s between a poll
         * response and the next request.
         */
        private const val CHECK_TIME_OUT = (30 * 1000).toLong()
        private const val CHECK_INTERVAL = 1000L
        private const val S: Long = 1000
    }
}
