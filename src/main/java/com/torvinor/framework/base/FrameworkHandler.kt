/*
 * Acts as the single hub between the host app and the channel modules built from the channel
 * config: attachBaseContext fills the module map keyed by module name, and every lifecycle method
 * then runs the same callback on each module. invoke and invokeReturn route strings shaped
 * "module_func_name" by their prefix, where "all" sends the call to every module under its own
 * key. moduleCall and moduleCallReturn let modules call one another. Results reach the caller
 * through SDKConfig on the main thread. attachBaseContext must run first; until it has parsed a
 * config, the module methods do nothing.
 */
package com.torvinor.framework.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.framework.ComboCallback
import com.torvinor.framework.http.ChangeUrlInterceptor
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FileUtils
import okhttp3.Interceptor
import okhttp3.Response
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import org.json.JSONException
import org.json.JSONObject

class FrameworkHandler private constructor() {

    /**
     * Bound to the main looper, so callbacks posted here run on the UI thread whatever thread
     * calls callback.
     */
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Null until attachBaseContext parses the channel config, and null for good if parsing fails;
     * each fan-out uses ?. so it does nothing then.
     */
    private var modules: Map<String, BaseModule>? = null

    /**
     * Set only after a config parses; calling moduleCallback before that, or after a failed parse,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var moduleCallbackManager: ModuleCallbackManager

    fun attachBaseContext(context: Context) {
        // On a failed dex load it returns before any logging, analysis or module setup, so modules
        // stays null.
        if (!DexLoadHandler.instance.load(context)) {
            dexLoadSuccess = false
            return
        }
        val applicationInfo = ComboLog.init(context, "TorviNor")
        AnalysisSDK.instance.init(context, applicationInfo)
        modules = FileUtils.parseChannelConfig(context)//解析渠道包配置
        if (modules == null) {
            ComboLog.e("it can not parse the channel config,please check it!!")
            return
        }
        // The callback manager gets the same module map, so moduleCallback can reach any
        // configured module by name.
        moduleCallbackManager = ModuleCallbackManager().apply {
            register(modules!!)
        }
    }

    fun appOnCreate(app: Application) {
        modules?.entries?.forEach {
            it.value.appOnCreate(app)
        }
    }

    fun onAppForward() {
        modules?.entries?.forEach {
            it.value.onAppForward()
        }
    }

    fun onAppBackground() {
        modules?.entries?.forEach {
            it.value.onAppBackground()
        }
    }

    fun init(activity: Activity, callback: ComboCallback) {
        // SDKConfig is set up before the modules' init, so it already holds the activity and
        // callback when the modules start.
        SDKConfig.instance.init(activity,callback)
        //初始化模块
        modules?.entries?.forEach {
            it.value.init()
        }
        FrameworkTracker.log(FrameworkTracker.COMBO_INIT)
        // The same interceptor object is added to both HTTP clients, so requests through either
        // one get the same URL handling.
        val changeUrlInterceptor = ChangeUrlInterceptor()
        HttpUtils.addInterceptor(changeUrlInterceptor)
        OkhttpHelper.addInterceptor(changeUrlInterceptor)
    }

    /**
     * The module is chosen from the prefix, but the module gets the original funcName, not the
     * parsed camel-case name.
     */
    fun invokeReturn(funcName: String, params: String?): String? {
        val funcNameMap = parseFuncName(funcName)
        // An unknown module, or no modules at all, gives a JSON result with ret -10.
        when (modules?.containsKey(funcNameMap?.get(MODULE_NAME))) {
            true -> {
                return modules!![funcNameMap?.get(MODULE_NAME)]!!.invokeReturn(funcName,params)
            }
            false, null -> {
                return getResultJson(-10, "no such method $funcName")
            }
        }
    }

    fun invoke(funcName: String, params: String?) {
        var funcName = funcName
        var params = params
        // These three login events go to every module: "login_enter_game" becomes
        // "all_enter_game".
        if (funcName in listOf("login_enter_game", "login_create_role", "login_level_up")) {
            funcName = funcName.replaceFirst("login", "all")
        }
        if (funcName == "all_set_env") {
            // "all_set_env" is narrowed to "info_set_env", so after the three environment setters
            // only the info module gets it.
            funcName = funcName.replaceFirst("all", "info")
            H.setEnv(params)
            com.torvinor.support.base.H.setEnv(params)
            AnalysisSDK.instance.setEnv(params)
        }
        val funcNameMap = parseFuncName(funcName)
        // Outside overseas environments (env 5 included in them) the language is always forced to
        // "zh-cn", whatever the caller passed.
        if (funcName == "all_set_language") {
            if (!com.torvinor.support.base.H.isOversea()) {
                params = "zh-cn"
            }
        }
        // A funcName with no underscore parses to null, which matches neither "all" nor any
        // module, so the call is dropped.
        when (ALL == funcNameMap?.get(MODULE_NAME)) {
            true -> {
                //遍历所有模块，调用所有模块的方法
                modules?.entries?.forEach {
                    // The "all" prefix is swapped for each module's key, e.g. "all_enter_game"
                    // reaches module "pay" as "pay_enter_game".
                    it.value.invoke(funcName.replaceFirst(ALL, it.key), params)
                }
            }
            false -> {
                //找出指定的模块进行方法调用
                when (modules?.containsKey(funcNameMap?.get(MODULE_NAME))) {
                    true -> {
                        modules!![funcNameMap?.get(MODULE_NAME)]!!.invoke(funcName,params)
                    }
                    false, null -> {

                    }
                }
            }
        }
    }

    fun callback(funcName: String?, data: String?) {
        // SDKConfig.callback is posted, not called directly, so it runs later on the main thread,
        // in posting order.
        mMainHandler.post { SDKConfig.instance.callback(funcName, data) }
    }

    private var dexLoadSuccess = true

    /**
     * Hands a module's result to the callback manager under that module's name.
     */
    fun moduleCallback(moduleName: String?, result: String?) {
        moduleCallbackManager.callback(moduleName,result)
    }

    fun onStart() {
        modules?.entries?.forEach {
            it.value.onStart()
        }
    }

    fun onResume() {
        modules?.entries?.forEach {
            it.value.onResume()
        }
    }

    fun onRestart() {
        modules?.entries?.forEach {
            it.value.onRestart()
        }
    }

    fun onPause() {
        modules?.entries?.forEach {
            it.value.onPause()
        }
    }

    fun onStop() {
        modules?.entries?.forEach {
            it.value.onStop()
        }
    }

    fun onDestroy() {
        modules?.entries?.forEach {
            it.value.onDestroy()
        }
    }

    fun onNewIntent(intent: Intent) {
        modules?.entries?.forEach {
            it.value.onNewIntent(intent)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        modules?.entries?.forEach {
            it.value.onRequestPermissionsResult(requestCode,permissions,grantResults)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        modules?.entries?.forEach {
            it.value.onActivityResult(requestCode,resultCode,data)
        }
    }

    fun onSaveInstanceState(outState: Bundle?) {
        modules?.entries?.forEach {
            it.value.onSaveInstanceState(outState)
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        modules?.entries?.forEach {
            it.value.onConfigurationChanged(newConfig)
        }
    }

    fun onBackPressed() {
        modules?.entries?.forEach {
            it.value.onBackPressed()
        }
    }

    fun onAttachedToWindow() {
        modules?.entries?.forEach {
            it.value.onAttachedToWindow()
        }
    }

    fun onDetachedFromWindow() {
        modules?.entries?.forEach {
            it.value.onDetachedFromWindow()
        }
    }

    private val changeUrlInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            val oldHttpUrl = request.url()
            val oldPathUrl = oldHttpUrl.encodedPath()
            ComboLog.d("changeUrlInterceptor:$oldPathUrl")
            if (!TextUtils.isEmpty(oldPathUrl)) {
                if (oldPathUrl!!.contains("guest")
                    || oldPathUrl.contains("shield")
                    || oldPathUrl.contains("launcher")
                    || oldPathUrl.contains("granter")
                    || oldPathUrl.contains("panda")
                    || oldPathUrl.contains("guard")
                    || oldPathUrl.contains("postman")
                    || oldPathUrl.contains("shopwindow")
                    || oldPathUrl.contains("luckycat")
                    || oldPathUrl.contains("tally")
                    || oldPathUrl.contains("cashier")
                ) {
                    val path = "/" + InfoModuleHandler.instance.gameBiz + oldPathUrl
                    return chain.proceed(builder.url(oldHttpUrl.newBuilder().encodedPath(path).build()).build())
                }
            }
            return chain.proceed(request)
        }
    }

    /**
     * getResultJson(-10, "no such method x") gives ret -10 and msg "no such method x"; funcName
     * and data are added only when not null, and HashMap fixes no key order.
     */
    fun getResultJson(code: Int, msg: String, funcName: String? = null, data: Map<String, Any>? = null): String {
        val result: MutableMap<String, Any?> = HashMap()
        result["ret"] = code
        result["msg"] = msg
        if (funcName != null) {
            result["funcName"] = funcName
        }
        if (data != null) {
            result["data"] = data
        }
        val resultJson = GsonUtils.toString(result)
        return resultJson
    }

    /**
     * Copies only the top-level keys; nested objects and arrays stay as JSONObject or JSONArray
     * values. A key whose read throws is logged and left out instead of failing the whole map.
     */
    fun getMap(jsonObj: JSONObject): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        val keys = jsonObj.keys()
        var key: String
        var value: Any
        while (keys.hasNext()) {
            key = keys.next()
            try {
                value = jsonObj[key]
                map[key] = value
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return map
    }

    /**
     * A nested object holds the one shared FrameworkHandler; the private constructor leaves
     * instance as the only way to get it.
     */
    private object FrameworkHolder {
        val holder = FrameworkHandler()
    }

    /**
     * Splits at the first underscore: "login_get_user_info" gives module "login" and func
     * "getUserInfo". It returns null for an empty name or one with no underscore.
     */
    fun parseFuncName(funcName: String): Map<String, String>? {
        if (TextUtils.isEmpty(funcName)) {
            return null
        }
        if (!funcName.contains("_")) {
            return null
        }
        val map: MutableMap<String, String> = HashMap()
        val moduleName = funcName.substring(0, funcName.indexOf("_"))
        //add module name
        map[MODULE_NAME] = moduleName
        //add func name
        val funcNameSb = StringBuilder()
        val funcNameOrigin = funcName.substring(funcName.indexOf("_") + 1, funcName.length)
        funcNameSb.append(standardFuncName(funcNameOrigin))
        map[FUNC_NAME] = funcNameSb.toString()

        return map
    }

    /**
     * An empty or null moduleName sends the call to every module, the calling module included. An
     * unknown name is ignored, and fromModuleName is passed on so the receiver knows the sender.
     */
    fun moduleCall(fromModuleName: String, moduleName: String? = "", funcName: String?, params: String?) {
        ComboLog.i("module call fromModuleName-->$fromModuleName,moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return
        }
        if (moduleName.isNullOrEmpty()) {
            modules?.values?.forEach {
                it.moduleCall(fromModuleName, funcName, params)
            }
        } else {
            when (modules!!.containsKey(moduleName)) {
                true -> {
                    modules!![moduleName]!!.moduleCall(fromModuleName, funcName, params)
                }
                false -> {

                }
            }
        }
    }

    /**
     * Returns "" when no modules are loaded, funcName is null or the module is unknown. Callers
     * cannot tell those cases from a module that really returned "".
     */
    fun moduleCallReturn(moduleName: String?, funcName: String?, params: String? = ""): String? {
        ComboLog.i("module call return moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return ""
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return ""
        }
        // modules is non-null here, so containsKey gives true or false and the null branch cannot
        // be reached.
        when (modules?.containsKey(moduleName)) {
            true -> {
                return modules!![moduleName]!!.moduleCallReturn(funcName, params)
            }
            false -> {
                return ""
            }
            null -> throw NullPointerException()
        }
    }

    /**
     * Gives only the camel-cased part after the module prefix: "pay_do_pay" gives "doPay"; input
     * with no underscore gives null.
     */
    fun getFuncName(str: String): String? {
        val funcNameMap = parseFuncName(str)
        return funcNameMap?.get(FUNC_NAME)
    }

    /**
     * Joins underscore parts in camel case: "get_user_info" gives "getUserInfo". Trailing
     * underscores are dropped, since the slice ends at the last non-empty part: "get_user_" gives
     * "getUser".
     */
    private fun standardFuncName(str: String): String {
        if (!str.contains("_")) {
            return str
        }
        val funcNameSb = StringBuilder()
        val strArr = str.split("_".toRegex())
        // indexOfLast finds the last non-empty part, so trailing empty parts from the split are
        // cut off.
        val fixedArr = strArr.slice(IntRange(0, strArr.indexOfLast { it.isNotEmpty() })).toTypedArray()
        (1 until fixedArr.size).forEach {
            fixedArr[it] = captureName(fixedArr[it])
        }
        fixedArr.forEach {
            funcNameSb.append(it)
        }
        return funcNameSb.toString()
    }

    private fun captureName(name: String): String {
        val cs = name.toCharArray()
        // Subtracting 32 maps a lowercase ASCII letter to its capital: 'u' (117) becomes 'U' (85).
        // The part must start with a lowercase ASCII letter for this to give a capital.
        cs[0] = (cs[0] - 32)
        return String(cs)
    }

    companion object {
        /**
         * Map keys used by parseFuncName for the module prefix and the camel-cased function name.
         */
        const val MODULE_NAME = "module_name"
        const val FUNC_NAME = "func_name"
        /**
         * Module prefix that sends invoke to every configured module instead of one.
         */
        const val ALL = "all"

        /**
         * 获取单例
         */
        val instance: FrameworkHandler = FrameworkHolder.holder
    }
}
