/*
 * Loads platform implementations of PlatformTemp by reflection from a JSON array of entries, and
 * caches each in cacheTemp together with the list of env numbers it serves. A "set_env" module
 * call picks the one implementation whose env list holds the current env and stores it in mTemp.
 * invoke and invokeReturn then send work to mTemp: some function names are handled directly or
 * through PlatformHandler, and every other name goes to a reflective call on mTemp under the name
 * mapped by FrameworkHandler. Lifecycle callbacks go to mTemp, or to every cached implementation
 * while mTemp is null. attachBaseContext must run first, because appOnCreate and init only reach
 * implementations already held in cacheTemp.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.platform.module.qr.QRManager
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.Icon

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton, because the constructor is private and the only instance is built inside
 * PlatformHolder.
 */
class PlatformModule private constructor() : BaseModule() {

    companion object {
        var instance: PlatformModule = PlatformHolder.holder
        /**
         * The map key used for a params string that is not a JSON object, so that the reflective
         * calls still receive it.
         */
        const val DEFAULT_KEY = "default_key"
    }

    /**
     * The implementation chosen for the current env. It stays null until moduleCall("set_env")
     * runs, and while it is null the lifecycle methods broadcast to the whole cache.
     */
    var mTemp: PlatformTemp? = null
    /**
     * Maps each loaded implementation to the envs it serves. A class whose reflective load fails
     * is stored under the null key, so a second failed class overwrites that entry's env list.
     */
    val cacheTemp = hashMapOf<PlatformTemp?, List<Int>>()

    @Throws(JSONException::class)
    override fun attachBaseContext(context: Context, params: String?) {
        ComboLog.d("platform attach base context :$params")
        val jsonArray = JSONArray(params)
        for (index in 0 until jsonArray.length()) {
            val json = jsonArray.optJSONObject(index)
            if (!json.has("jar_name")) {
                ComboLog.e("login module does not have the jar_name in params,please check it!!!")
                continue
            }
            if (!json.has("env")) {
                ComboLog.e("login module does not have the env in params,please check it!!!")
                continue
            }
            val className = json.optString("jar_name")
            // This runs once for every valid entry, not once per call, so PlatformHandler can be
            // attached several times.
            PlatformHandler.instance.attachBaseContext(context)
            // jar_name and env are removed before the remaining keys are copied, so they never end
            // up in the ext params.
            json.remove("jar_name")
            val env = json.optInt("env")
            json.remove("env")
            val extHashMap = hashMapOf<String, String>()
            json.keys().forEach {
                // Every value is stored as its toString form, so numbers and nested objects become
                // strings.
                extHashMap[it] = json[it].toString()
            }
            // Ext params are keyed by env. A later entry with the same env replaces the earlier
            // map.
            SDKData.instance.channelExtParams[env] = extHashMap
            // Entries are matched by the runtime class name of the cached instance, so several
            // envs that name the same class share one instance. The null key never matches because
            // its javaClass is null.
            val temp = cacheTemp.keys.find { it?.javaClass?.name == className }
            if (temp == null) {
                ComboLog.d("class loading className : $className,isKotlin : false")
                // Load the implementation by reflection through its static getInstance()
                val clazz: PlatformTemp? = run {
                    if (TextUtils.isEmpty(className)) {
                        ComboLog.w("class name is null")
                        return@run null
                    }
                    val loadedClass = try {
                        Class.forName(className)
                    } catch (e: Exception) {
                        ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
                        return@run null
                    }
                    val method: Method = try {
                        loadedClass.getDeclaredMethod("getInstance")
                    } catch (e: NoSuchMethodException) {
                        ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                        ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                        return@run null
                    }
                    try {
                        method.invoke(null) as PlatformTemp?
                    } catch (e: IllegalAccessException) {
                        ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
                        ComboLog.v(Log.getStackTraceString(e))
                        null
                    } catch (e: IllegalArgumentException) {
                        ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
                        ComboLog.v(Log.getStackTraceString(e))
                        null
                    } catch (e: InvocationTargetException) {
                        ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
                        ComboLog.v(Log.getStackTraceString(e))
                        null
                    }
                }
                cacheTemp[clazz] = listOf(env)
            } else {
                // Appends the env to the existing list. A duplicate env is kept, which does no
                // harm to the contains check in findTemp.
                val envList = cacheTemp[temp]
                val newEnvList = envList?.toMutableList()?.apply { add(env) }?.toList()
                cacheTemp[temp] = newEnvList!!
            }
        }
        // Each cached implementation is attached exactly once, after all entries are read, no
        // matter how many envs it serves.
        cacheTemp.keys.forEach {
            it?.attachBaseContext(context)
        }
    }

    override fun onAppBackground() {
        super.onAppBackground()
        // Anti-indulgence tracking is stopped here and restarted in onAppForward, so it pauses
        // while the app is in the background.
        AntiIndulgenceManager.instance.stop()
        // The fallback runs when the call on mTemp yields null, and that includes the case where
        // mTemp is null. Every lifecycle method below follows this same pattern.
        mTemp?.onAppBackground() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onAppBackground()
            }
        }
    }

    override fun onAppForward() {
        super.onAppForward()
        AntiIndulgenceManager.instance.restart()
        mTemp?.onAppForward() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onAppForward()
            }
        }
    }

    override fun appOnCreate(app: Application) {
        cacheTemp.keys.forEach {
            it?.appOnCreate(app)
        }
    }

    override fun init() {
        // PlatformHandler is initialised before any implementation's init.
        PlatformHandler.instance.init()
        cacheTemp.keys.forEach {
            it?.init()
        }
    }

    /**
     * Returns the -10 result JSON when no implementation has been selected. Otherwise named
     * queries are answered here, and all other names are passed to a reflective call on mTemp.
     */
    override fun invokeReturn(funcName: String, params: String?): String? {
        ComboLog.i("invokeReturn funcName $funcName params $params")
        mTemp?.let {
            when (funcName) {
                "login_get_asterisk_name" -> {
                    // The implementation's own method is tried first, and a non-null result wins.
                    // If it returns null, the masked name is built from accountName and whether
                    // the implementation has its own name.
                    val returnValue = ClassUtils.invokeReturn(mTemp, FrameworkHandler.instance.getFuncName(funcName)!!, hashMapOf())
                    returnValue?.let {
                        return it.toString()
                    }
                    return PlatformTools.getAsteriskName(accountName, hasNickName())
                }
                "login_has_user_center" -> {
                    return it.hasUserCenter().toString()
                }
                "login_has_forum" -> {
                    return it.hasForum().toString()
                }
                "login_has_customer_service" -> {
                    return it.hasCustomerService().toString()
                }
                "login_has_scan_func" -> {
                    // Scanning requires qrEnabled. On channel 1 a user flagged "guest" gets
                    // "false", and every other user gets "true".
                    return if (SDKData.instance.initData.qrEnabled) {
                        if (InfoModuleHandler.instance.channelId == 1) {
                            if (SDKData.instance.userData?.getDataByKey("guest") == true) {
                                false.toString()
                            } else {
                                true.toString()
                            }
                        } else {
                            true.toString()
                        }
                    } else {
                        false.toString()
                    }
                }
                "login_get_account_name" -> {
                    return accountName
                }
                else -> {}
            }
            // A JSON object becomes a map. A non-empty non-JSON string becomes a map with one
            // entry: "abc" gives {default_key: "abc"}. A null or empty string gives null.
            val extData = try {
                FrameworkHandler.instance.getMap(JSONObject(params))
            } catch (e: Exception) {
                ComboLog.d("params is not the type of json")
                if (TextUtils.isEmpty(params)) {
                    ComboLog.d("params is null")
                    null
                } else {
                    hashMapOf<String, Any>().apply { this[DEFAULT_KEY] = params!! }
                }
            }
            val returnValue = ClassUtils.invokeReturn(mTemp, FrameworkHandler.instance.getFuncName(funcName)!!, extData)
            returnValue?.let { return it.toString() }
            // A null reflective result means the mapped method could not be invoked or returned
            // nothing, and it is reported as -10.
            return FrameworkHandler.instance.getResultJson(-10, "no such method $funcName")
        } ?: return FrameworkHandler.instance.getResultJson(-10, "没有找到实体接入代码")
    }

    /**
     * Needs mTemp to be non-null. It is only called inside the mTemp?.let block of invokeReturn.
     */
    private fun hasNickName(): Boolean {
        return !TextUtils.isEmpty(mTemp!!.getAccountName())
    }

    /**
     * Uses the implementation's account name when it is non-empty, otherwise the openId of the
     * stored user, and "" when there is no user data.
     */
    private val accountName: String
        get() {
            val name = mTemp!!.getAccountName()
            return if (TextUtils.isEmpty(name)) {
                if (SDKData.instance.userData == null) {
                    ""
                } else {
                    SDKData.instance.userData!!.openId
                }
            } else {
                name!!
            }
        }


    /**
     * Returns nothing. Outcomes reach the caller through callbacks, and unknown names that fail to
     * resolve are reported through SDKConfig. params is parsed the same way as in invokeReturn.
     */
    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        val extData = try {
            FrameworkHandler.instance.getMap(JSONObject(params))
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
            if (TextUtils.isEmpty(params)) {
                ComboLog.d("params is null")
                null
            } else {
                hashMapOf<String, Any>().apply { this[DEFAULT_KEY] = params!! }
            }
        }
        when (funcName) {
            "login_login" -> {
                // mTemp is passed as-is and may be null before set_env.
                PlatformHandler.instance.login(mTemp)
                return
            }
            "login_logout" -> {
                PlatformHandler.instance.logout(mTemp)
                FrameworkHandler.instance.moduleCall("login", "notice", "logout", "")
                return
            }
            "login_enter_game" -> {
                // The params map is handed to PlatformHandler before the implementation is given
                // SDKData.instance.gameData. The notice and push modules are told afterwards.
                PlatformHandler.instance.map2extData(extData)
                mTemp?.onEnterGame(SDKData.instance.gameData)
                PlatformHandler.instance.enterGame()
                FrameworkHandler.instance.moduleCall("login", "notice", "enter_game", "")
                FrameworkHandler.instance.moduleCall("login", "push", "enter_game", "")
                return
            }
            "login_exit_game" -> {
                mTemp?.exitGame()
                return
            }
            "login_create_role" -> {
                PlatformHandler.instance.map2extData(extData)
                mTemp?.onCreateRole(SDKData.instance.gameData)
                return
            }
            "login_level_up" -> {
                PlatformHandler.instance.map2extData(extData)
                mTemp?.onLevelUp(SDKData.instance.gameData)
                FrameworkHandler.instance.moduleCall("login", "notice", "level_up", "")
                return
            }
            "login_scan_code" -> {
                QRManager.instance.open(params)
                return
            }
            "login_get_price_tier" -> {
                PlatformHandler.instance.getPriceTier(params)
                return
            }
            "login_set_device_id" -> {
                // The device id goes to every cached implementation, not only to mTemp.
                cacheTemp.entries.forEach {
                    ClassUtils.invoke(it.key, FrameworkHandler.instance.getFuncName(funcName)!!, extData)
                }
                return
            }
            "login_logout_without_confirm" -> {
                // Calls logout unless the implementation reports logout type 104. The callback
                // reports code 0 in every case, including when mTemp is null.
                if (mTemp == null || mTemp?.getLogoutType() != 104) {
                    mTemp?.logout()
                }
                CallbackManager.instance.callLogoutWithoutConfirm(0, "logout with confirm success")
                return
            }
            "login_set_server_id" -> {
                // An empty server id is ignored, and no notice is sent.
                if (!TextUtils.isEmpty(params)) {
                    SDKData.instance.gameData.serverId = params!!
                    FrameworkHandler.instance.moduleCall("login", "notice", "set_server_id", "")
                }
                return
            }
            "login_set_language" -> {
                PlatformHandler.instance.setLanguage(mTemp, extData)
                return
            }
            "login_pay" -> {
                PlatformHandler.instance.pay(mTemp, extData)
                return
            }
            "login_exit" -> {
                PlatformHandler.instance.exit(mTemp)
                return
            }
            "login_open_customer_service" -> {
                mTemp?.openCustomerService()
                return
            }
            "login_open_user_center" -> {
                mTemp?.openUserCenter()
                return
            }
            "login_open_forum" -> {
                mTemp?.openForum()
                return
            }
            else -> {}
        }
        // Reflective fallback for names not listed above. A false result triggers a -10 callback
        // tagged with funcName.
        val result = ClassUtils.invoke(mTemp, FrameworkHandler.instance.getFuncName(funcName)!!, extData)
        if (!result) {
            SDKConfig.instance.callback(funcName, FrameworkHandler.instance.getResultJson(-10, "no such method $funcName", funcName))
        }
    }

    /**
     * Only "set_env" is acted on. Every other function name is logged and ignored.
     */
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("module call , from module name -> $fromModuleName,func name -> $funcName,params -> $params")
        when (funcName) {
            "set_env" -> {
                // If no cached implementation lists the current env, mTemp becomes null again and
                // lifecycle calls go back to broadcasting. The game resource type is set before
                // the env is passed on.
                mTemp = findTemp()
                mTemp?.setGameResType(getGameResType())
                PlatformHandler.instance.setEnv(params)
                if (!TextUtils.isEmpty(params)) {
                    mTemp?.setEnv(params!!)
                }
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        // Answers other modules from SDKData. Any unknown function name returns "".
        return when (funcName) {
            "has_login_info" -> {
                ((!TextUtils.isEmpty(SDKData.instance.gameData.serverId))
                        && (!TextUtils.isEmpty(SDKData.instance.gameData.roleId))).toString()
            }
            "get_open_id" -> {
                SDKData.instance.userData?.openId
            }
            "get_combo_token" -> {
                SDKData.instance.userData?.token
            }
            "get_string" -> {
                PlatformTools.getString(params)
            }
            "get_region" -> {
                SDKData.instance.gameData.serverId
            }
            "get_role_id" -> {
                SDKData.instance.gameData.roleId
            }
            "get_level" -> {
                SDKData.instance.gameData.roleLevel
            }
            "get_icon_path" -> {
                // A null or empty params string gives "" instead of an icon lookup.
                if (TextUtils.isEmpty(params)) {
                    ""
                } else {
                    Icon.getIcon(params!!)
                }
            }
            else -> ""
        }
    }

    override fun onStart() {
        mTemp?.onStart() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onStart()
            }
        }
    }

    override fun onResume() {
        mTemp?.onResume() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onResume()
            }
        }
    }

    override fun onRestart() {
        mTemp?.onRestart() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onRestart()
            }
        }
    }

    override fun onPause() {
        mTemp?.onPause() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onPause()
            }
        }
    }

    override fun onStop() {
        mTemp?.onStop() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onStop()
            }
        }
    }

    override fun onDestroy() {
        mTemp?.onDestroy() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onDestroy()
            }
        }
    }


    override fun onNewIntent(intent: Intent?) {
        mTemp?.onNewIntent(intent) ?: run {
            cacheTemp.entries.forEach {
                it.key?.onNewIntent(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        mTemp?.onRequestPermissionsResult(requestCode, permissions, grantResults) ?: run {
            cacheTemp.entries.forEach {
                it.key?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mTemp?.onActivityResult(requestCode, resultCode, data) ?: run {
            cacheTemp.entries.forEach {
                it.key?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        mTemp?.onSaveInstanceState(outState) ?: run {
            cacheTemp.entries.forEach {
                it.key?.onSaveInstanceState(outState)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        mTemp?.onConfigurationChanged(newConfig) ?: run {
            cacheTemp.entries.forEach {
                it.key?.onConfigurationChanged(newConfig)
            }
        }
    }

    override fun onBackPressed() {
        mTemp?.onBackPressed() ?: run {
            cacheTemp.entries.forEach {
                it.key?.onBackPressed()
            }
        }
    }

    // Picks the cached implementation registered for the current env
    private fun findTemp(): PlatformTemp? {
        // Scans every entry, and the last match wins. If two implementations list the same env,
        // the one chosen depends on HashMap iteration order.
        var temp: PlatformTemp? = null
        cacheTemp.entries.forEach {
            if (it.value.contains(getEnv())) {
                temp = it.key
            }
        }
        return temp
    }

    /**
     * Env "3" satisfies both isOs and isDev. Env "2" counts only as OS, and env "1" counts only as
     * dev.
     */
    private fun isOs(env: String?): Boolean {
        return (env == "2") || (env == "3")
    }

    private fun isDev(env: String?): Boolean {
        return (env == "1") || (env == "3")
    }

    /**
     * Reads the current env number from InfoModuleHandler. findTemp compares it with the cached
     * env lists.
     */
    fun getEnv(): Int {
        return InfoModuleHandler.instance.env
    }

    fun getGameResType(): String? {
        return InfoModuleHandler.instance.gameName
    }

    override fun setDevParams(params: String) {
    }

    /**
     * The holder object is initialised on first access. That happens when the companion's instance
     * property is first initialised.
     */
    private object PlatformHolder {
        val holder = PlatformModule()
    }
}
