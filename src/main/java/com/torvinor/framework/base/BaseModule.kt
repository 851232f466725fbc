/*
 * Abstract contract that each pluggable module fulfils on top of AppLifecycle. Subclasses must
 * handle context attachment, app creation and init, plus two call paths: fire-and-forget (invoke,
 * moduleCall) and nullable-string returning (invokeReturn, moduleCallReturn). The open hooks and
 * deprecated setters only log unless overridden.
 */
package com.torvinor.framework.base

import android.app.Application
import android.content.Context

import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools

abstract class BaseModule : AppLifecycle {
    /**
     * Null until assigned from outside; nothing in this class reads it.
     */
    var moduleCallback: ModuleCallback? = null

    abstract fun attachBaseContext(context: Context, params: String?)

    @Deprecated("deprecated since 1.5.0")
    open fun setOsParams(context: Context, params: String?) {
        ComboLog.i("setOsParams")
    }

    @Deprecated("deprecated since 1.5.0")
    abstract fun setDevParams(params: String)

    @Deprecated("deprecated since 1.5.0")
    open fun setOsDevParams(params: String?) {
        ComboLog.i("setOsDevParams")
    }

    abstract fun appOnCreate(app: Application)

    open fun onAppForward() {
        ComboLog.i("onAppForward")
    }

    open fun onAppBackground() {
        ComboLog.i("onAppBackground")
    }

    abstract fun init()

    abstract fun moduleCall(fromModuleName: String, funcName: String, params: String?)

    abstract fun invoke(funcName: String, params: String?)

    abstract fun invokeReturn(funcName: String, params: String?): String?

    abstract fun moduleCallReturn(funcName: String, params: String?): String?

    open fun onAttachedToWindow() {
        ComboLog.i("onAttachedToWindow")
    }

    open fun onDetachedFromWindow() {
        ComboLog.i("onDetachedFromWindow")
    }

    /**
     * Subclasses that don't override report whatever FrameworkTools.getSdkVersion yields, with
     * "1.0.0" passed as its default.
     */
    open fun getModuleVersion(): String {
        return FrameworkTools.getSdkVersion(defaultVersion = "1.0.0")
    }
}
