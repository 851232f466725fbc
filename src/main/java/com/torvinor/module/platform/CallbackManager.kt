/*
 * Singleton that turns the results of init, login, logout, pay, notify and other flows into JSON
 * strings and delivers them through FrameworkHandler.callback under fixed names such as
 * "login_login" and "login_pay". Most payloads come from getResultJson, which wraps ret, msg and
 * optional data, and sends any nonzero ret to analysisReport. Init, login and pay results are also
 * logged with kibanaReport before delivery. Logout-style results clear the shared SDKData state
 * and stop anti-indulgence, but only when code is 0 and always before the callback fires.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.H
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.ComboInternal
import org.json.JSONObject

class CallbackManager {
    /**
     * The nested holder object provides one shared instance, created during JVM class
     * initialization.
     */
    private object CallbackManagerHolder {
        val holder = CallbackManager()
    }

    companion object {
        val instance: CallbackManager = CallbackManagerHolder.holder
    }

    fun callInitResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "init_callback",
                "func_name" to "init",
                "code" to code,
                "msg" to msg
            )
        )
        // For example, callInitResult(0, "ok") delivers a JSON object with ret 0 and msg "ok" and
        // no data key.
        FrameworkHandler.instance.callback("login_init", getResultJson(code, msg))
    }

    fun callLoginResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg
            )
        )
        FrameworkHandler.instance.callback("login_login", getResultJson(code, msg))
    }

    /**
     * A call with only code and msg resolves to the two-parameter overload above, because Kotlin
     * prefers the candidate that needs no default values.
     */
    fun callLoginResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        FrameworkHandler.instance.callback("login_login", getResultJson(code, msg, data))
    }

    fun callLoginWithAccountResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
        // The report uses the same type and func_name as a plain login, but the result is
        // delivered under "login_login_with_account".
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        FrameworkHandler.instance.callback("login_login_with_account", getResultJson(code, msg, data))
    }

    fun callWillEnterGameResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
        // Delivered without a kibanaReport entry.
        FrameworkHandler.instance.callback("login_will_enter_game", getResultJson(code, msg, data))
    }

    fun callOtherResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        // Builds the JSON here instead of calling getResultJson, so a nonzero ret is not sent to
        // analysisReport.
        val result = HashMap<String, Any>().apply {
            put("ret", code)
            put("msg", msg)
            data?.let {
                put("data", it)
            }
        }
        FrameworkHandler.instance.callback(funcName, GsonUtils.toString(result))
    }

    fun callOtherResult(funcName: String, data: String) {
        // Passes the string through unchanged, with no wrapping and no reporting.
        FrameworkHandler.instance.callback(funcName, data)
    }

    fun callLogoutResult(code: Int, msg: String) {
        // On code 0, this broadcasts the logout notice, stops anti-indulgence and clears user and
        // game data. On a nonzero code, it only hides the uaInternal view and keeps the state.
        clearUser(code)
        ComboInternal.uaInternal()?.hide()
        if (code == 0) {
            SDKData.instance.userData = null
            SDKData.instance.gameData.clear()
        }
        FrameworkHandler.instance.callback("login_logout", getResultJson(code, msg))
    }

    fun callSwitchRoleResult(code: Int, msg: String) {
        // Switching role clears game data but keeps userData.
        clearRole(code)
        FrameworkHandler.instance.callback("login_switch_role", getResultJson(code, msg))
    }

    fun callLogoutWithoutConfirm(code: Int, msg: String) {
        // Clears state the same way as a logout, but delivers under its own callback name.
        clearUser(code)
        FrameworkHandler.instance
            .callback("login_logout_without_confirm", getResultJson(code, msg))
    }

    private fun clearUser(code: Int) {
        ComboInternal.uaInternal()?.hide()
        if (code == 0) {
            clearRole(code)
            SDKData.instance.userData = null
        }
    }

    private fun clearRole(code: Int) {
        // A nonzero code leaves everything untouched.
        if (code == 0) {
            // MDK退出登录成功后，Platform作为管理型模块，需要主动下发命令给业务型模块执行子模块退出登录操作
            FrameworkHandler.instance.moduleCall("login", "notice", "logout", "")
            stopAnti()
            SDKData.instance.gameData.clear()
        }
    }

    private fun stopAnti() {
        // H.isOversea() picks which of the two managers to stop.
        if (H.isOversea()) {
            AntiIndulgenceManagerV2.instance.stop()
        } else {
            AntiIndulgenceManager.instance.stop()
        }
    }

    fun callNotifyResult(funcName: String, code: Int, msg: String) {
        // Casting null to the Map type picks the Map overload. A bare null would be ambiguous
        // between the Map and Any? overloads.
        callNotifyResult(funcName, code, msg, null as Map<String, Any?>?)
    }

    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Map<String, Any?>? = null) {
        // Only "login_notify_logout" with code 0 clears state. Unlike clearRole, it doesn't send
        // the moduleCall logout notice.
        if (funcName == "login_notify_logout" && code == 0) {
            if (H.isOversea()) {
                AntiIndulgenceManagerV2.instance.stop()
            } else {
                AntiIndulgenceManager.instance.stop()
            }
            SDKData.instance.userData = null
            SDKData.instance.gameData.clear()
        }
        FrameworkHandler.instance.callback(funcName, getResultJson(code, msg, data))
    }

    /**
     * Same logic as the Map overload, for data of any other type.
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        if (funcName == "login_notify_logout" && code == 0) {
            if (H.isOversea()) {
                AntiIndulgenceManagerV2.instance.stop()
            } else {
                AntiIndulgenceManager.instance.stop()
            }
            SDKData.instance.userData = null
            SDKData.instance.gameData.clear()
        }
        FrameworkHandler.instance.callback(funcName, getResultJson(code, msg, data))
    }

    fun callPayResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg
            )
        )
        FrameworkHandler.instance.callback("login_pay", getResultJson(code, msg))
    }

    /**
     * The data map is included in both the report and the delivered JSON.
     */
    fun callPayResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        FrameworkHandler.instance.callback("login_pay", getResultJson(code, msg, data))
    }

    fun callExitResult(code: Int, msg: String) {
        FrameworkHandler.instance.callback("login_exit", getResultJson(code, msg))
    }

    fun callPriceTierResult(code: Int, msg: String, data: Any? = null) {
        // Data of any type is serialized under the "data" key.
        FrameworkHandler.instance.callback("login_get_price_tier", getResultJson(code, msg, data))
    }

    private fun getResultJson(code: Int, msg: String, data: Any? = null): String {
        // A null data leaves out the "data" key. For example, getResultJson(-1, "fail") gives ret
        // -1 and msg "fail", and triggers an analysisReport with ret "-1".
        val result = HashMap<String, Any>().apply {
            put("ret", code)
            put("msg", msg)
            data?.let {
                put("data", it)
            }
        }
        val resultJson = GsonUtils.toString(result)
        checkFailCallbackReport(resultJson)
        return resultJson
    }

    private fun checkFailCallbackReport(data: String) {
        // Skips the report when serialization produced an empty string.
        if (TextUtils.isEmpty(data))
            return
        // Parses the string that was just built. optInt returns 0 when ret is missing or not
        // numeric, so such a payload is not reported.
        val resultJsonObject = JSONObject(data)
        if (resultJsonObject.optInt("ret") != 0) {
            // The msg field of the report carries the whole result JSON, not just the msg value.
            PlatformTools.analysisReport(
                "error",
                hashMapOf(
                    "ret" to resultJsonObject.optInt("ret").toString(),
                    "msg" to data
                )
            )
        }
    }
}
