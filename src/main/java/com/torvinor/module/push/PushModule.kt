/*
 * Exposes push features to the framework as a single BaseModule instance and forwards the work to
 * a PushTemp implementation. That implementation is found once, at construction: PushImpl is
 * loaded by name and getInstance is called on its Kotlin Companion, and any failure along the way
 * leaves it null. All forwarding uses safe calls, so without an implementation the lifecycle hooks
 * and function calls do nothing. invoke maps PushConst function names to implementation methods,
 * and moduleCall handles the game-entry notice and the alias type. The remaining overrides are
 * empty or return "".
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class PushModule private constructor() : BaseModule() {

    /**
     * 推送实现类
     */
    private val pushImpl: PushTemp? = run {
        val className = "com.torvinor.module.push.impl.PushImpl"
        ComboLog.d("class loading className : $className,isKotlin : true")
        if (TextUtils.isEmpty(className)) {
            ComboLog.w("class name is null")
            return@run null
        }
        val clazz = try {
            // Any Exception from loading the class is logged and yields a null implementation.
            Class.forName(className)
        } catch (e: Exception) {
            ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
            return@run null
        }
        // 通过 Kotlin 伴生对象的 getInstance 获取单例
        val companion: Any
        val getInstance: Method?
        try {
            // Companion is the static field holding the Kotlin companion object, and getInstance
            // is the getter Kotlin generates for its instance property, the same PushImpl.instance
            // that JPushReceiver calls.
            val companionField = clazz.getDeclaredField("Companion")
            companionField.isAccessible = true
            companion = companionField.get(null)!!
            getInstance = companion.javaClass.getDeclaredMethod("getInstance")
        } catch (e: NoSuchFieldException) {
            ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
            ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
            return@run null
        } catch (e: NoSuchMethodException) {
            ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
            ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
            return@run null
        }
        // Only these three reflection exceptions are caught; each is logged at warn and verbose
        // level and yields null.
        try {
            getInstance?.invoke(companion) as PushTemp?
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

    /**
     * Alias 的发送类型
     * 0 ~ 不自动发送
     * 1 ~ 由Android客户端发送
     * 2 ~ 由服务端发送
     */
    var aliasType = NOT_AUTO_SEND_ALIAS

    companion object {
        /**
         * Set from PushHolder.holder, the one object built through the private constructor.
         */
        var instance: PushModule = PushHolder.holder

        /**
         * 不自动发送的类型（默认）
         */
        const val NOT_AUTO_SEND_ALIAS = 0

        /**
         * 服务端自动发送的类型
         */
        const val SERVER_AUTO_SEND_ALIAS = 2

        /**
         * 客户端自动发送的类型
         */
        const val CLIENT_AUTO_SEND_ALIAS = 1
    }

    /**
     * Requests from other modules: "enter_game" is forwarded to the implementation, and
     * "set_alias_type" stores params through FrameworkTools.stringToIntSafely, with
     * NOT_AUTO_SEND_ALIAS as the default. Other names are ignored.
     */
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("push module call :from module name $fromModuleName , function name $funcName , params $params")
        when (funcName) {
            "enter_game" -> {
                pushImpl?.enterGame()
            }
            "set_alias_type" -> {
                aliasType = FrameworkTools.stringToIntSafely(params, NOT_AUTO_SEND_ALIAS)
            }
        }
    }

    /**
     * Only the context is passed on; the params string is dropped.
     */
    override fun attachBaseContext(context: Context, params: String?) {
        pushImpl?.attachBaseContext(context)
    }

    override fun appOnCreate(app: Application) {
        pushImpl?.appOnCreate(app)
    }

    override fun init() {
        pushImpl?.init()
    }

    /**
     * Each known name forwards the raw params string unchanged, and unknown names do nothing.
     * Results come back later as callbacks through PushImpl, for example from JPushReceiver's tag
     * handlers, not as a return value.
     */
    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke:$funcName,params:$params")
        when (funcName) {
            PushConst.FuncName.CHECK_TAG_BIND_STATE -> {
                pushImpl?.checkTagBindState(params)
            }
            PushConst.FuncName.SET_ALIAS -> {
                pushImpl?.setAlias(params)
            }
            PushConst.FuncName.DELETE_TAGS -> {
                pushImpl?.deleteTags(params)
            }
            PushConst.FuncName.ADD_TAGS -> {
                pushImpl?.addTags(params)
            }
            PushConst.FuncName.CLEAR_TAGS -> {
                // CLEAR_TAGS is routed to cleanTags.
                pushImpl?.cleanTags(params)
            }
            PushConst.FuncName.CLEAR_LOCAL_NOTIFICATION -> {
                pushImpl?.clearLocalNotifications(params)
            }
            PushConst.FuncName.DELETE_ALIAS -> {
                pushImpl?.deleteAlias(params)
            }
            PushConst.FuncName.GET_ALL_TAGS -> {
                pushImpl?.getAllTags(params)
            }
            PushConst.FuncName.ADD_LOCAL_NOTIFICATION -> {
                pushImpl?.addLocalNotification(params)
            }
            PushConst.FuncName.REMOVE_LOCAL_NOTIFICATION -> {
                pushImpl?.removeLocalNotification(params)
            }
            PushConst.FuncName.SET_TAGS -> {
                pushImpl?.setTags(params)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        pushImpl?.onNewIntent(intent)
    }

    /**
     * The holder object is created when PushHolder is first accessed, which gives one PushModule
     * per process.
     */
    private object PushHolder {
        val holder = PushModule()
    }

    /**
     * The hooks from here on have empty bodies; this module does not react to them.
     */
    override fun setDevParams(params: String) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onConfigurationChanged(newConfig: Configuration?) {}

    override fun onDestroy() {}

    override fun onPause() {}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
    }

    override fun onResume() {}

    override fun onSaveInstanceState(outState: Bundle?) {}

    override fun onStart() {}

    override fun onStop() {}

    override fun onBackPressed() {}

    /**
     * Returns an empty string for every function name, as moduleCallReturn below does.
     */
    override fun invokeReturn(funcName: String, params: String?): String? {
        return ""
    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        return ""
    }

    override fun onRestart() {}
}
