/*
 * Central singleton for the platform module. It loads text-size settings, fetches the server
 * config and sets up the user-agreement SDK. It also verifies logins with the backend, creates
 * orders before handing payment to a PlatformTemp, and shows confirm dialogs for logout and exit.
 * Shared state lives in SDKData: setEnv fills initData, loginVerify fills userData and map2extData
 * fills gameData, which enterGame and pay later read. Callers must call attachBaseContext before
 * init and setLanguage, and must set SDKConfig's activity before any dialog, progress view or
 * UI-thread call; results reach the game through CallbackManager.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.H
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.userpermission.UserAgreementSDK
import com.landaRen.sdk.userpermission.internal.InitCallback
import com.landaRen.sdk.userpermission.internal.LoadCallback
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import org.json.JSONObject

/**
 * The constructor is private, so the only instance is the one held by PlatformHolder and reached
 * through instance.
 */
class PlatformHandler private constructor() {

    /**
     * The exit dialog is kept so that a second exit call returns early while it is showing; each
     * button clears it again.
     */
    private var exitDialog: EnsureTwoBtnDialog? = null
    /**
     * The logout dialog is kept for the same reason as exitDialog, which blocks a second dialog
     * while one is already showing.
     */
    private var logoutDialog: EnsureTwoBtnDialog? = null
    /**
     * This is set only by attachBaseContext. While it is null, init skips the config read,
     * setLanguage returns early and toasts get a null context.
     */
    var context: Context? = null

    fun attachBaseContext(context: Context) {
        this.context = context
    }

    /**
     * This must run after attachBaseContext, or only the anti-indulgence manager is initialised.
     * Each size key that is present is parsed as an Int; for example, word_size_add "2" becomes
     * Text.changeSize(ADD, 2), and a key mapped to null falls back to "0".
     */
    fun init() {
        AntiIndulgenceManager.instance.init()
        context?.let {
            val configMapJson = Tools.getConfigMapJson(it, "config_combo.json")
            if (configMapJson.containsKey("word_size_add")) {
                val size = configMapJson["word_size_add"] ?: "0"
                Text.changeSize(Text.Type.ADD, size.toInt())
            }
            if (configMapJson.containsKey("word_size_sub")) {
                val size = configMapJson["word_size_sub"] ?: "0"
                Text.changeSize(Text.Type.SUB, size.toInt())
            }
        }
    }

    /**
     * The tracker event is logged even when temp is null, in which case no login starts.
     */
    fun login(temp: PlatformTemp?) {
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        temp?.login()
    }

    /**
     * 需要进行防沉迷监控
     */
    fun enterGame() {
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        // The server id and role id come from gameData, which map2extData fills. Anti-indulgence
        // monitoring starts only after the game has reported both values.
        if (StringUtils.isEmpty(
                SDKData.instance.gameData.serverId,
                SDKData.instance.gameData.roleId
            )
        ) {
            ComboLog.e("region or role id is empty,please check it")
            return
        }
        AntiIndulgenceManager.instance.start()
    }

    /**
     * When temp is null, nothing happens and no logout result is sent.
     */
    fun logout(mTemp: PlatformTemp?) {
        if (mTemp == null) {
            return
        }
        // For logout types 103 and 102 the user must confirm first. Every other type logs out
        // straight away.
        if (mTemp.getLogoutType() == 103 || mTemp.getLogoutType() == 102) {
            if (logoutDialog != null && logoutDialog!!.isShowing) {
                return
            }
            logoutDialog = EnsureTwoBtnDialog(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_platform_ensure_logout")
            )
            // Cancel sends -102 to the game. Confirm hands off to mTemp.logout(), which then owns
            // reporting the result.
            logoutDialog?.leftCallback = {
                logoutDialog?.dismiss()
                logoutDialog = null
                PlatformTools.analysisReport("logout_cancel")
                CallbackManager.instance.callLogoutResult(-102, "user logout cancel in combo")
            }
            logoutDialog?.rightCallback = {
                logoutDialog?.dismiss()
                logoutDialog = null
                PlatformTools.analysisReport("logout_confirm")
                mTemp.logout()
            }
            logoutDialog?.show()
            PlatformTools.analysisReport("logout")
            return
        }
        mTemp.logout()
    }

    /**
     * Exit types 200 and 201 ask for confirmation first, and every other type exits at once.
     */
    fun exit(mTemp: PlatformTemp?) {
        if (mTemp == null) {
            return
        }
        if (mTemp.getExitType() == 200 || mTemp.getExitType() == 201) {
            if (exitDialog != null && exitDialog!!.isShowing) {
                return
            }
            val string = PlatformTools.getString("combo_platform_ensure_exit")
            // When the lookup hands back the key itself, there is no dialog text. The exit is then
            // reported as cancelled with -112, and no dialog is shown.
            if (string == "combo_platform_ensure_exit") {
                CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                return
            }
            PlatformTools.analysisReport("exit")
            exitDialog = EnsureTwoBtnDialog(
                SDKConfig.instance.activity,
                string
            )
            // Cancel reports -112 to the game, while confirm calls mTemp.exit() and sends no
            // result from here.
            exitDialog?.leftCallback = {
                exitDialog?.dismiss()
                PlatformTools.analysisReport("exit_cancel")
                CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                exitDialog = null
            }
            exitDialog?.rightCallback = {
                exitDialog?.dismiss()
                exitDialog = null
                PlatformTools.analysisReport("exit_confirm")
                mTemp.exit()
            }
            exitDialog?.show()
        } else {
            mTemp.exit()
        }
    }

    /**
     * This needs SDKConfig's activity. Activity.runOnUiThread runs the block at once when already
     * on the UI thread, and otherwise posts it.
     */
    fun runOnUiThread(callback: () -> Unit) {
        SDKConfig.instance.activity.runOnUiThread(Runnable { callback() })
    }

    /**
     * The agreement SDK is initialised before the config request. The env, protocol and analysis
     * type are then applied in initSDKEnv once the request ends.
     */
    fun setEnv(env: String?) {
        UserAgreementSDK.init(
            SDKConfig.instance.activity as Context,
            InfoModuleHandler.instance.appId.toString(),
            InfoModuleHandler.instance.language,
            InfoModuleHandler.instance.channelId.toString(),
            getGameResType(),
            InfoModuleHandler.instance.channelVersion,
            object : InitCallback {
                override fun getDeviceId(): String {
                    return InfoModuleHandler.instance.deviceId
                }
            }
        )
        val arrayMap = mapOf(
            "app_id" to InfoModuleHandler.instance.appId.toString(),
            "channel_id" to InfoModuleHandler.instance.channelId.toString(),
            "client_type" to "2"
        )
        // The query carries app id, channel id and client type "2". Every outcome, whether
        // success, null entity or failure, ends in initSDKEnv, so the agreement env is always set.
        OkhttpHelper.get(H.base + "combo/granter/api/getConfig",
            arrayMap, H.getHeader(), object :
                SimpleCallback<PlatformApiServer.InitEntity?>() {
                override fun onUiSuccess(entity: PlatformApiServer.InitEntity?) {
                    if (entity == null) {
                        initSDKEnv()
                        return
                    }
                    // initData is replaced before initSDKEnv runs, so the protocol and analysis
                    // type come from this response. On a null entity or a failure, the earlier
                    // initData is used.
                    SDKData.instance.initData = entity.toInitData()
                    initSDKEnv()
                    // The announcement URLs and push alias type are forwarded to the login
                    // module's notice and push parts through FrameworkHandler.
                    FrameworkHandler.instance
                        .moduleCall("login", "notice", "set_urls", entity.announceUrl)
                    FrameworkHandler.instance
                        .moduleCall(
                            "login",
                            "push",
                            "set_alias_type",
                            entity.pushAliasType.toString()
                        )
                    PlatformTools.analysisReport("init_success")
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    LogUtils.e("getConfig failed:$code msg:$msg")
                    initSDKEnv()
                    PlatformTools.analysisReport("init_fail")
                }

                fun initSDKEnv() {
                    UserAgreementSDK.setEnv(
                        env,
                        InfoModuleHandler.instance.appId?.toString(),
                        SDKData.instance.initData.protocol
                    )
                    AnalysisSDK.instance
                        .openType = SDKData.instance.initData.analysisType
                }
            })
    }

    /**
     * This is the plain form: it uses the game's activity for the progress view and has no verify
     * listener, so failures go straight to CallbackManager.
     */
    @JvmOverloads
    fun loginVerify(
        json: JSONObject,
        result: LoginListener? = null,
        paramsGetListener: ParamsGetListener? = null
    ) {
        loginVerify(null, json, result, paramsGetListener, null)
    }

    /**
     * The same verification. The progress view shows on activity (the game's when null); success
     * also goes to verifyListener, and a failure goes to it instead of the game.
     */
    fun loginVerify(
        activity: Activity?,
        json: JSONObject,
        result: LoginListener?,
        paramsGetListener: ParamsGetListener?,
        verifyListener: LoginVerifyWithParamsListener?
    ) {
        val progressActivity = activity ?: SDKConfig.instance.activity
        // Failures reach verifyListener when there is one, else the game.
        val failed = { code: Int, msg: String ->
            verifyListener?.onFailed(code, msg) ?: CallbackManager.instance.callLoginResult(code, msg)
        }
        // The work runs on the UI thread, so the progress view is shown and hidden from that
        // thread.
        runOnUiThread {
            val arrayMap =
                HashMap<String, Any?>().apply {
                    put("app_id", InfoModuleHandler.instance.appId)
                    put("channel_id", InfoModuleHandler.instance.channelId)
                    put("device", InfoModuleHandler.instance.deviceId)
                    put("data", json.toString())
                    // The signature is computed over the map as it stands at this point, with only
                    // app_id, channel_id, device and data, so "sign" must be the last entry added.
                    put(
                        "sign",
                        com.landaRen.support.utils.Tools.signNew(
                            this,
                            InfoModuleHandler.instance.appKey
                        )
                    )
                }

            ProgressViewUtils.show(progressActivity)
            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN)
            OkhttpHelper.post(
                H.base + "combo/granter/login/v2/login", arrayMap,
                H.getHeader(), object :
                    SimpleCallback<PlatformApiServer.LoginVerifyEntity?>() {
                    // Each exit path below hides the progress view. These paths are a null entity,
                    // agreement refused, agreement shown and agreement accepted.
                    override fun onUiSuccess(entity: PlatformApiServer.LoginVerifyEntity?) {
                        if (entity == null) {
                            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)
                            failed(-101, "verify error,callback entity is null!")
                            ProgressViewUtils.hide(progressActivity)
                            return
                        }
                        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                        // userData is stored before the agreement check, so pay sees a logged-in
                        // user even if the agreement is later refused.
                        SDKData.instance.userData = entity.toUserData()
                        UserAgreementSDK.load(
                            false,
                            entity.openId.toString(),
                            object : LoadCallback {
                                // This records whether the agreement was actually displayed, so
                                // agreement_agree is reported only when the user saw it and
                                // accepted it.
                                var isShow = false

                                override fun onRefuse() {
                                    PlatformTools.analysisReport("agreement_refuse")
                                    failed(-102, "login cancel!")
                                    ProgressViewUtils.hide(progressActivity)
                                }

                                override fun onShow() {
                                    isShow = true
                                    PlatformTools.analysisReport("agreement_show")
                                    // The progress view is hidden as soon as the agreement
                                    // appears, because the user now interacts with it. onAccept
                                    // later hides the view a second time.
                                    ProgressViewUtils.hide(progressActivity)
                                }

                                // The game's login result (code 0) is sent only here, after
                                // acceptance, with the entity converted to a map that includes the
                                // listener's extra params.
                                override fun onAccept() {
                                    if (isShow) {
                                        PlatformTools.analysisReport("agreement_agree")
                                    }
                                    CallbackManager.instance
                                        .callLoginResult(
                                            0,
                                            "login success!!",
                                            entity.toMap(
                                                paramsGetListener?.addParams()
                                            )
                                        )
                                    result?.onSuccess()
                                    verifyListener?.onSuccess(entity)
                                    ProgressViewUtils.hide(progressActivity)
                                }
                            })
                    }

                    // A failed request logs the platform out unless the logout type is 104; when
                    // mTemp is null, the safe call does nothing.
                    override fun onUiFailure(code: Int, msg: String?) {
                        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)
                        val mTemp = PlatformModule.instance.mTemp
                        if (mTemp == null || mTemp.getLogoutType() != 104) {
                            PlatformModule.instance.mTemp?.logout()
                        }
                        failed(-101, "verify error!")
                        // Code -108 shows the server message in a dialog that cannot be cancelled
                        // and closes only with its OK button. Other codes show the message as a
                        // toast.
                        if (code == -108) {
                            val dialog: EnsureTipsDialog = EnsureTipsDialog(
                                SDKConfig.instance.activity as Context,
                                msg,
                                PlatformTools.getString("tips_ok")
                            )
                            dialog.setEnsureListener(View.OnClickListener { dialog.dismiss() })
                            dialog.setCancelable(false)
                            dialog.show()
                        } else {
                            ToastUtils.show(context, msg)
                        }
                        ProgressViewUtils.hide(progressActivity)
                    }
                }, false)
        }
    }

    /**
     * The game name is what setEnv passes to UserAgreementSDK as its game resource type.
     */
    fun getGameResType(): String? {
        return InfoModuleHandler.instance.gameName
    }

    /**
     * The known keys go into gameData fields and are removed, and whatever is left goes to extData
     * as strings. For example, {"server_id": 7, "vip": 3} gives serverId "7" and extData["vip"]
     * "3", and a null value becomes the text "null".
     */
    fun map2extData(map: Map<String, Any?>?) {
        if (map == null) {
            return
        }
        // The input is copied so that removing keys does not change the caller's map.
        val params = map.toMutableMap()
        val gameData: GameData = SDKData.instance.gameData
        if (params.containsKey("server_id")) {
            gameData.serverId = params["server_id"].toString()
            params.remove("server_id")
        }
        if (params.containsKey("server_name")) {
            gameData.serverName = params["server_name"].toString()
            params.remove("server_name")
        }
        if (params.containsKey("role_id")) {
            gameData.roleId = params["role_id"].toString()
            params.remove("role_id")
        }
        if (params.containsKey("role_name")) {
            gameData.roleName = params["role_name"].toString()
            params.remove("role_name")
        }
        if (params.containsKey("role_level")) {
            gameData.roleLevel = params["role_level"].toString()
            params.remove("role_level")
        }
        for ((key, value) in params) {
            gameData.extData[key] = value.toString()
        }
    }

    /**
     * Payment needs a verified login (userData set by loginVerify). Without it, or without params,
     * it returns with no pay result.
     */
    fun pay(temp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        if (paramsMap == null) {
            return
        }
        if (SDKData.instance.userData == null) {
            ComboLog.e("未登录")
            return
        }
        val amount = getParams(paramsMap, "amount")?.toInt()
        val productId = getParams(paramsMap, "product_id")
        val productName = getParams(paramsMap, "product_name")
        val productDesc = getParams(paramsMap, "product_desc")
        val gameOrderId = getParams(paramsMap, "order_id")
        val currency = getParams(paramsMap, "currency")
        val notifyUrl = getParams(paramsMap, "notify_url")
        val priceTier = getParams(paramsMap,"price_tier")
        val expend = getParams(paramsMap, "expend")
        // After the order is created, temp.pay receives the server's order number, amount, foreign
        // serial and encoded order together with the current gameData.
        createOrderId(amount,productId,currency,productName,productDesc,gameOrderId,notifyUrl,priceTier,expend,
            temp?.getCreateOrderSpecialInfo()) { orderNo, amount, foreignSerial, encodeOrder ->
            temp?.pay(
                amount,
                productId,
                productName,
                productDesc,
                expend,
                orderNo,
                currency,
                foreignSerial,
                encodeOrder,
                SDKData.instance.gameData
            )
        }
    }

    /**
     * When a language map comes back, it is passed to the agreement SDK. It is also added under
     * language_s to a copy of the params, which goes to the platform's mapped set-language
     * function.
     */
    fun setLanguage(temp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        if (paramsMap == null) {
            ComboLog.e("set language but the param is null!")
            return
        }
        if (context == null) {
            ComboLog.e("parse language failed because context is null!")
            return
        }
        // A missing default_key is passed on as the text "null", because of toString() on the null
        // value.
        BaseInfo.instance.setLanguage(
            paramsMap["default_key"].toString(),
            InfoModuleHandler.instance.appId
        ) { lang, map ->
            if (map != null && map.isNotEmpty()) {
                UserAgreementSDK.setLang(paramsMap["default_key"].toString(), map)
                val map1 = paramsMap.toMutableMap()
                map1["language_s"] = map
                temp?.let {
                    // The method name is looked up by key and called by reflection on temp. A
                    // false result means the platform has no such method, and this is only logged.
                    val funName = FrameworkHandler.instance.getFuncName("login_set_language")!!
                    if (!ClassUtils.invoke(it, funName, map1)) {
                        LogUtils.d("there is no function named login_set_language")
                    }
                }
            } else {
                UserAgreementSDK.setLang(paramsMap["default_key"].toString())
                temp?.let {
                    val funName = FrameworkHandler.instance.getFuncName("login_set_language")!!
                    if (!ClassUtils.invoke(it, funName, paramsMap)) {
                        LogUtils.d("there is no function named login_set_language")
                    }
                }
            }
        }
    }

    /**
     * The result is a separate copy of BaseInfo's string map, so later changes there do not show
     * up in it.
     */
    fun getS(): Map<String, String> {
        return BaseInfo.instance.s.toMap()
    }

    fun getString(str: String): String? {
        return BaseInfo.instance.getString(str)
    }

    fun getPriceTier(params: String?) {
        val arrayMap = hashMapOf<String,String?>()
        var currency = params
        // Outside overseas environments an empty currency defaults to CNY; in overseas ones (env 5
        // included) the currency is sent exactly as given, even when empty or null.
        if (!com.torvinor.support.base.H.isOversea()) {
            if (TextUtils.isEmpty(currency)) {
                currency = "CNY"
            }
        }
        arrayMap["currency"] = currency
        // Success passes the raw server data on with code 0. Failure reports -117 and drops the
        // server's code and message.
        OkhttpHelper.post(H.base + "mdk/shopwindow/shopwindow/listPriceTier",arrayMap,object : SimpleCallback<Any?>(){
            override fun onUiSuccess(data: Any?) {
                CallbackManager.instance.callPriceTierResult(0,"获取price tier成功",data)
            }

            override fun onUiFailure(code: Int, msg: String?) {
                CallbackManager.instance.callPriceTierResult(-117,"获取price tier失败")
            }
        })
    }

    private fun createOrderId(
        amount: Int?,
        productId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        gameOrderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        special: Map<String,Any>?,
        callback: (orderNo: String?, amount: Int?, foreignSerial: String?, encodeOrder: String?) -> Unit
    ) {
        // For channel 1 no order is created here. The callback gets the game's own order id and
        // amount straight away, with no progress view.
        if (InfoModuleHandler.instance.channelId == 1) {
            ComboLog.i("mdk does not create order in combo sdk!")
            callback.invoke(gameOrderId, amount, priceTier, notifyUrl)
            return
        }
        // The "who" block identifies the account by openId and token from userData.
        val who = hashMapOf<String, Any?>().apply {
            put("channel_id", InfoModuleHandler.instance.channelId)
            put("account", SDKData.instance.userData?.openId.toString())
            put("token", SDKData.instance.userData?.token)
        }
        val order = hashMapOf<String, Any?>().apply {
            put("app_id", InfoModuleHandler.instance.appId)
            put("channel_id", InfoModuleHandler.instance.channelId)
            put("account", SDKData.instance.userData?.openId.toString())
            put("country", InfoModuleHandler.instance.getCountryCode())
            put("currency", currency)
            put("amount", amount)
            put("region", SDKData.instance.gameData.serverId)
            put("uid", SDKData.instance.gameData.roleId)
            put("goods_num", 1)
            put("goods_id", productId)
            put("goods_title", productName)
            put("goods_extra", productDesc)
            put("client_type", 2)
            put("device", InfoModuleHandler.instance.deviceId)
            put("note", expend)
            put("delivery_url", notifyUrl)
            put("price_tier",priceTier)
        }
        val arrayMap = hashMapOf<String, Any?>()
        arrayMap.put("who",who)
        arrayMap.put("order",order)
        if (special != null) {
            arrayMap.put("special_info",GsonUtils.toString(special))
        }
        // Only the order block is signed with the app key; "who" and "special_info" are not part
        // of the signature.
        val sign = com.landaRen.support.utils.Tools.sign(
            order,
            InfoModuleHandler.instance.appKey
        )
        arrayMap["sign"] = sign
        ProgressViewUtils.show(SDKConfig.instance.activity)
        OkhttpHelper.post(
            H.base + "combo/cashier/cashier/createOrder", arrayMap,
            H.getHeader(), object : SimpleCallback<PlatformApiServer.CreateOrderEntity?>() {
                // The progress view is hidden before anything else. A null entity fails with -109,
                // and otherwise the amount from the server replaces the game's amount.
                override fun onUiSuccess(entity: PlatformApiServer.CreateOrderEntity?) {
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    if (entity == null) {
                        CallbackManager.instance
                            .callPayResult(
                                -109,
                                "create order failed,the data is null!"
                            )
                        return
                    }
                    val orderNo = entity.orderNo
                    val amount = entity.amount
                    callback.invoke(orderNo, amount.toInt(),entity.foreignSerial,entity.encodeOrder)
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    // Code 122 shows the server message in a dialog, and other codes show a
                    // generic toast. Both paths report -109 together with the original code and
                    // message.
                    if (code == 122) {
                        val dialog = EnsureTipsDialog(SDKConfig.instance.activity as Context, msg, PlatformTools.getString("tips_ok"))
                        dialog.show()
                    } else {
                        ToastUtils.show(context, PlatformTools.getString("createOrder_failed"))
                    }
                    CallbackManager.instance.callPayResult(
                        -109,
                        "create order failed,code is $code and the msg is $msg"
                    )
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }
            },
            false
        )
    }

    private fun showSplash() {
        // The splash image is shown only when sdk_splash.png exists in the assets.
        if (!com.landaRen.support.utils.Tools.isAssetsExits(SDKConfig.instance.activity!! as Context, "sdk_splash.png")) {
            ComboLog.i("There is no splash image!")
            return
        }
        val decorView = SDKConfig.instance.activity!!.window.decorView
        val imageView = ImageView(SDKConfig.instance.activity as Context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.setImageDrawable(DrawableUtils.getDrawable(context, "sdk_splash.png"))
        (decorView as ViewGroup).addView(imageView)
        val handler = Handler(Looper.getMainLooper())
        // remove the splash image after two seconds
        handler.postDelayed(Runnable { decorView.removeView(imageView) }, 2000L)
    }

    /**
     * A null map, a missing key and a null value all return an empty string, never null.
     */
    private fun getParams(map: Map<String, Any?>?, key: String): String? {
        if (map == null) {
            return ""
        }
        if (!map.containsKey(key)) {
            return ""
        }
        return if (map[key] == null) "" else map[key].toString()
    }

    /**
     * This returns a fixed version string and reads no build data.
     */
    fun getVersion(): String {
        return "1.1.0"
    }

    /**
     * The instance is created once, when PlatformHolder is first used through instance.
     */
    object PlatformHolder {
        val holder = PlatformHandler()
    }

    interface LoginListener {
        fun onSuccess()
    }

    /**
     * The string returned here is passed to entity.toMap when the login result is built.
     */
    interface ParamsGetListener {
        fun addParams(): String?
    }

    /**
     * When this is passed to loginVerify, it receives the verified entity on success, and it
     * replaces CallbackManager for failures.
     */
    interface LoginVerifyWithParamsListener {
        fun onSuccess(loginVerifyEntity: PlatformApiServer.LoginVerifyEntity)

        fun onFailed(code: Int, message: String)
    }

    companion object {
        /**
         * This is the same key that setLanguage uses to add the language map to the params.
         */
        const val LANGUAGE_S = "language_s"
        val instance: PlatformHandler
            get() = PlatformHolder.holder
    }
}
