/*
 * Runs in-game payment. pay() passes through a chain of asynchronous gates: host activity present,
 * SDK initialized, user logged in, guest account bound, real name verified, product name present
 * and pay methods listed. Only after all of them does it start SdkActivity with the pay screen's
 * extras. payWithPlat and payWithAccount pay directly: WeChat loads a URL into the shared WebView,
 * and Alipay runs the Alipay SDK on a background task, after a server order signed with the app
 * key for payWithAccount. The single shared instance keeps the latest caller's callback in a
 * mutable field that callback() reports through, and every entry point overwrites it.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.webkit.WebView
import com.alipay.sdk.app.PayTask
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.callback.UpdateUserDataCallback
import com.landaRen.sdk.platform.common.utils.HttpUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import com.landaRen.sdk.platform.module.web.view.WebViewHolder

/**
 * Private constructor, so the only instance is the one PayHolder creates and the companion exposes
 * as instance.
 */
class PayManager private constructor() {

    /**
     * Set by checkState, payWithPlat and payWithAccount, and read only by callback(), so results
     * reported there reach whichever caller set it last. AliPayAsyncTask takes its callback as a
     * parameter and does not read this field.
     */
    var callback: PayCallback? = null

    fun pay(amount: Int, productName: String?, productId: String?, productDesc: String?, orderId: String?,
            notifyUrl: String?, priceTier: String?, expend: String?, callback: PayCallback?) {

        // Fails with code 0 before any network call, since the later steps start SdkActivity from
        // SdkConfig's activity.
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed(0, "please init firest")
            return
        }
        // Each gate runs its trailing lambda only on success and otherwise reports to the callback
        // itself. The steps therefore run strictly in this order, and a failure stops the chain.
        checkState(callback)
        {
            checkRealName(callback)
            {
                // An empty result means every required field is present. For example, a null
                // productName yields "productName、", which is appended to the error text.
                val params = checkPayParams(productName)
                if (!TextUtils.isEmpty(params)) {
                    callback?.onFailed(0, "支付参数为空，请检查，空参数名为：$params")
                    return@checkRealName
                }
                getPayWay { flag: Boolean, set: Set<Int>, payWayEntity: CheckPayWayEntity ->

                    if (!flag) {
                        callback?.onFailed(0, "获取支付方式失败")
                        return@getPayWay
                    }
                    // productName!! cannot throw here because checkPayParams has already rejected
                    // a null or empty name.
                    val entity = GamePayEntity(amount, productName!!, productId, productDesc, orderId, notifyUrl, expend)
                    val intent = Intent(SdkConfig.getInstance().activity, SdkActivity::class.java)
                    intent.putExtra("model", "com.landaRen.sdk.platform.module.pay.PayActivity")
                    intent.putExtra("pay", entity)
                    // The pay codes keep the server's list order, for example [2, 1, 3].
                    intent.putExtra("pay_types", set.toIntArray())
                    intent.putExtra("pay_way_entity", payWayEntity)
                    intent.putExtra("price_tier", priceTier)
                    // CLEAR_TOP clears the activities above an SdkActivity already in the task, so
                    // a second copy is not stacked on top.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    SdkConfig.getInstance().activity.startActivity(intent)
                }
            }
        }
    }

    // payPlat: 1 = Alipay, 2 = WeChat, 3 = Alipay Huabei
    fun payWithPlat(activity: Activity, payPlat: Int, data: String, isHuaBei: Boolean, callback: CloudPayCallback) {

        // Stored so that callback() can report the WeChat result, which does not come back through
        // this method.
        this.callback = callback
        // A payPlat other than 1, 2 or 3 matches no branch, and nothing is reported.
        when (payPlat) {
            2 -> {
                // For WeChat, data is a URL loaded into the shared WebView with a Referer header.
                // If getWebView returns null, nothing loads and no callback fires.
                val webView = WebViewHolder.instance.getWebView(activity)
                webView?.webViewClient = WXPayWebClient(activity)
                val headers = HashMap<String, String>()
                headers["Referer"] = "https://paysite.example"
                webView?.loadUrl(data, headers)
            }
            3, 1 -> {
                // For Alipay and Huabei, data is the order string passed to the Alipay SDK.
                startAliPay(activity, data, isHuaBei, callback)
            }
        }
    }

    fun payWithAccount(url: String, activity: Activity, appkey: String, token: String, account: String, gameBiz: String, region: String,
                       clientType: Int, deviceId: String, payPlat: Int, isHuaBei: Boolean, amount: Int, productName: String?,
                       productId: String?, productDesc: String?, orderId: String?, notifyUrl: String?, priceTier: String?,
                       expend: String?, callback: CloudPayCallback?) {

        this.callback = callback
        // Currency is fixed to CNY. priceTier and callback are passed by name because
        // progressShow, which keeps its default false, comes before them.
        createOrder(url, activity, appkey, token, account, gameBiz, region, clientType, deviceId, orderId, payPlat, "CNY", amount, productId, productName, notifyUrl, expend, isHuaBei, priceTier = priceTier, callback = callback)
    }

    private fun createOrder(url: String, activity: Activity, appkey: String, token: String, account: String, gameBiz: String, region: String,
                            clientType: Int, deviceId: String, gameOrderId: String?, payPlat: Int, currency: String, amount: Int, productId: String?,
                            productName: String?, notifyUrl: String?, expend: String?, isHuaBei: Boolean, progressShow: Boolean = false, priceTier: String?,
                            callback: CloudPayCallback?) {

        // Maps the pay code to the server's name. Codes 1 and 3 both become alipay and differ only
        // through isHuaBei, and any other code also falls back to alipay.
        val payName = when (payPlat) {
            1, 3 -> "alipay"
            2 -> "weixin"
            else -> "alipay"
        }
        val who = hashMapOf("account" to account, "token" to token)
        // pay_type "pcredit" selects Huabei, and it is empty otherwise. client_type is forced to 5
        // for weixin: payPlat 2 with clientType 1 sends 5. uid repeats account.
        val order = hashMapOf("account" to account, "pay_plat" to payName, "pay_type" to if (isHuaBei) "pcredit" else "",
                "country" to "CHN", "currency" to currency, "amount" to amount, "game" to gameBiz, "region" to region,
                "uid" to account, "goods_title" to productName, "goods_id" to productId,
                "client_type" to if (payName == "weixin") 5 else clientType, "device" to deviceId,
                "note" to expend, "channel_id" to 1, "delivery_url" to notifyUrl)

        // Added before signing, so a non-empty tier is covered by the signature.
        if (!TextUtils.isEmpty(priceTier)) {
            order["price_tier"] = priceTier
        }

        val hashMapParams = hashMapOf<String, Any?>("who" to who, "order" to order)
        // only the order part is signed
        val sign = Tools.sign(order, appkey)
        hashMapParams["sign"] = sign

        val headers = HashMap<String, String>()
        headers["mdk"] = "true"
        headers["needed_change_url"] = "false"

        OkhttpHelper.post(url, hashMapParams, headers, object : SimpleCallback<CreateOrderEntity>() {
            override fun onUiSuccess(t: CreateOrderEntity?) {

                dealCreateOrderMsg(activity, payPlat, isHuaBei, t, callback)
            }

            override fun onUiFailure(code: Int, msg: String?) {

                // Server errors are reported with the pay code as type, for example 2 for WeChat.
                callback?.onFailed(payPlat, msg)
            }
        }, false)
    }

    /**
     * Declared with PayCallback, so it also accepts the CloudPayCallback that createOrder passes
     * in.
     */
    private fun dealCreateOrderMsg(activity: Activity, payPlat: Int, isHuaBei: Boolean, t: CreateOrderEntity?, callback: PayCallback?) {

        when (payPlat) {
            2 -> {
                val webView: WebView? = WebViewHolder.instance.getWebView(activity)
                webView?.webViewClient = WXPayWebClient(activity)
                val headers = HashMap<String, String>()
                headers["Referer"] = "https://paysite.example"
                val encodeOrder = t?.encodeOrder
                // A missing encodeOrder is reported as an order-creation failure instead of
                // loading nothing.
                if (encodeOrder == null) {
                    callback?.onFailed(payPlat, "创建订单失败")
                } else {
                    webView?.loadUrl(encodeOrder, headers)
                }
            }
            1, 3 -> {
                startAliPay(activity, t?.encodeOrder, isHuaBei, callback)
            }
        }
    }

    private fun startAliPay(activity: Activity, orderInfo: String?, isHuaBei: Boolean, callback: PayCallback?) {

        // A new task is built for each payment because an AsyncTask instance can execute only
        // once. payV2 blocks, so it runs in doInBackground, off the main thread.
        AliPayAsyncTask(activity, isHuaBei, callback).execute(orderInfo)
    }

    /**
     * Reports only the first non-empty argument, checked in the order orderId, cancelDesc,
     * failedDesc, unknownDesc. For example, callback(2, "", "", "err") calls onFailed(2, "err").
     * If all are empty, nothing is reported.
     */
    fun callback(type: Int, orderId: String? = "", cancelDesc: String? = "", failedDesc: String? = "", unknownDesc: String? = "") {
        when {
            !TextUtils.isEmpty(orderId) -> callback?.onSuccess(type, orderId)
            !TextUtils.isEmpty(cancelDesc) -> callback?.onCancel(type, cancelDesc)
            !TextUtils.isEmpty(failedDesc) -> callback?.onFailed(type, failedDesc)
            !TextUtils.isEmpty(unknownDesc) -> callback?.onUnknowen(unknownDesc)
        }
    }

    private fun checkState(callback: PayCallback?, next: () -> Unit) {

        // Stored even when the checks below fail, so callback() reaches this caller from now on.
        this.callback = callback
        if (!InitManager.getInstance().isInit) {
            callback?.onFailed(0, "请先初始化")
            LogUtils.e("未初始化")
            return
        }
        if (SdkConfig.getInstance().currentAccount == null) {
            callback?.onFailed(0, "请先登录")
            ToastUtils.show(SdkConfig.getInstance().activity.applicationContext, MDKTools.getString("login_first"))
            return
        }
        val currentAccount = SdkConfig.getInstance().currentAccount

        // A type 3 account is a guest. It must bind a phone, and the game must switch to the new
        // account through onUpdateUserData, before next runs.
        if (currentAccount.type == 3)  // 检测是否为tourist
        {
            MDKTools.kibanaReport(mutableMapOf("result" to "pay before ,this is a guest, " + SdkConfig.getInstance().currentAccount))
            BindManager.instance.guestBindPhone(object : BindCallback {
                override fun onSuccess(guestId: String?, aid: String?, token: String?) {

                    callback?.onUpdateUserData(aid, token, guestId, object : UpdateUserDataCallback() {
                        override fun onFailed() {

                            callback?.onFailed(0, "游戏切换账号失败")
                        }

                        override fun onSuccess() {

                            // Resumes the pay chain only after the game confirms the account
                            // switch.
                            next()
                        }
                    })
                }

                override fun onFailed(msg: String?) {

                    // A failed or declined bind is reported as a cancel, not as a failure.
                    callback?.onCancel(0, "游客账号取消绑定")
                }

            },
                    MDKTools.getString("pay_bind_notice"))
            // Returns here so that next runs only from the bind flow's success path.
            return
        }
        next()
    }

    internal fun checkRealName(callback: PayCallback?, next: () -> Unit) {

        // Uses the current account's uid and token. In pay, checkState has already required that
        // account to be non-null.
        val who = hashMapOf("uid" to SdkConfig.getInstance().currentAccount.uid, "token" to SdkConfig.getInstance().currentAccount.token)
        HttpUtils.post(MdkDomain.baseSdkLogin + "mdk/shield/api/verify", who.toMap(), object : SimpleCallback<PhoneLoginEntity>() {
            override fun onUiFailure(code: Int, msg: String?) {
                MDKTools.kibanaReport(mutableMapOf("pay_report" to "pay before ,refresh account error, code is $code,msg is $msg"))
                ToastUtils.show(SdkConfig.getInstance().activity.applicationContext, MDKTools.getString("network_time_out"))
                callback?.onFailed(0, msg)
            }

            override fun onUiSuccess(t: PhoneLoginEntity?) {
                // A null body only shows a toast. Neither next() nor the pay callback runs.
                if (t != null) {
                    // A verified account continues at once. Otherwise the real-name dialog opens,
                    // and next runs only if it succeeds.
                    if (t.account.isRealName) {
                        next()
                    } else {
                        RealNameManager.getInstance().open(false, MDKTools.getString("realname_pay_close_notice"), MDKTools.getString("cancel"), object : RealNameCallback {

                            override fun onFailed() {

                                callback?.onCancel(0, "用户取消实名认证")
                            }

                            override fun onSuccess() {

                                // Tells InitManager the newly verified uid before the chain
                                // continues.
                                InitManager.getInstance().callRealNameCallback(SdkConfig.getInstance().currentAccount.uid)
                                next()
                            }
                        }, 4)
                    }
                } else {
                    ToastUtils.show(SdkConfig.getInstance().activity.applicationContext, MDKTools.getString("network_time_out"))
                }
            }
        })
    }

    /**
     * onResult gets the success flag, the pay codes found and the server entity. On failure it
     * gets a fresh CheckPayWayEntity, so callers never receive null.
     */
    internal fun getPayWay(onResult: (Boolean, Set<Int>, CheckPayWayEntity) -> Unit) {

        val who = hashMapOf("token" to SdkConfig.getInstance().currentAccount.token, "account" to SdkConfig.getInstance().currentAccount.uid)
        val hashMap = hashMapOf("game" to SdkConfig.getInstance().gameConfig.gameKey, "who" to who, "country" to "CHN",
                "currency" to "CNY", "client_type" to SDKInfo.clientType)

        HttpUtils.post(MdkDomain.baseSdkLogin + "mdk/luckycat/luckycat/listPayPlat", hashMap, object : SimpleCallback<CheckPayWayEntity>() {
            override fun onUiSuccess(entity: CheckPayWayEntity?) {

                // A LinkedHashSet keeps the codes in the server's list order and drops duplicates.
                val payYype: MutableSet<Int> = LinkedHashSet()
                if (entity == null) {
                    onResult(false, payYype, CheckPayWayEntity())
                    return
                }
                entity.payPlats.forEach {
                    if (it.name == "weixin") {
                        payYype.add(2)
                    }
                    if (it.name == "alipay") {
                        payYype.add(1)
                        // Huabei (3) is offered only when alipay's first payType is pcredit. For
                        // example, plats [alipay{pcredit}, weixin] give [1, 3, 2].
                        if (it.payType.size > 0 && it.payType[0].name == "pcredit") {
                            payYype.add(3)
                        }
                    }
                }
                // A response that lists no known platform counts as failure, but the entity is
                // still passed on.
                if (payYype.isEmpty()) {
                    onResult(false, payYype, entity)
                } else {
                    onResult(true, payYype, entity)
                }
            }

            override fun onUiFailure(code: Int, msg: String?) {

                onResult(false, emptySet(), CheckPayWayEntity())
            }
        })
    }

    /**
     * Only productName is checked. Each missing name is followed by "、", and the result is empty
     * when nothing is missing.
     */
    internal fun checkPayParams(productName: String?): String {
        val stringBuilder = StringBuilder()
        if (TextUtils.isEmpty(productName)) {
            stringBuilder.append("productName、")
        }
        return stringBuilder.toString()
    }

    /**
     * The JVM initializes this object once, so holder is the single shared PayManager.
     */
    private object PayHolder {
        val holder = PayManager()
    }

    companion object {

        val instance = PayHolder.holder
    }

    /**
     * Because the class is inner, it keeps a reference to PayManager as well as to the activity
     * while the payment runs.
     */
    inner class AliPayAsyncTask(private val activity: Activity, private val isHuaBei: Boolean, private val callback: PayCallback?) : AsyncTask<String, String, AliPayResult>() {

        override fun doInBackground(vararg params: String?): AliPayResult {
            val alipay = PayTask(activity)
            // Only the first vararg is used as the order string.
            val result = alipay.payV2(params[0], true)
            return AliPayResult(result)
        }

        override fun onPostExecute(aliPayResult: AliPayResult?) {
            super.onPostExecute(aliPayResult)

            if (aliPayResult == null) {
                return
            }
            when {
                // The flags are checked in the order cancel, success, paying, and the first match
                // wins. Paying is reported as unknown and anything else as a failure, all with
                // type 1 even for Huabei.
                aliPayResult.isCancel -> callback?.onCancel(1, aliPayResult.toString())
                aliPayResult.isSuccess -> callback?.onSuccess(1, aliPayResult.toString())
                aliPayResult.isPaying -> callback?.onUnknowen(aliPayResult.toString())
                else -> callback?.onFailed(1, aliPayResult.toString())
            }
        }
    }
}
