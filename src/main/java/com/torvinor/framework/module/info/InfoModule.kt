/*
 * Module singleton that delegates attachment, init, invoke and invokeReturn to the
 * InfoModuleHandler singleton. Every lifecycle callback, appOnCreate, moduleCall and setDevParams
 * do nothing, so it accepts work only through the invoke paths. moduleCallReturn always answers
 * with an empty string.
 */
package com.torvinor.framework.module.info

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule

/**
 * 设备参数接口
 */
object InfoModule : BaseModule() {

    override fun attachBaseContext(context: Context, params: String?) {
        // The params string is dropped; the handler takes only the context.
        InfoModuleHandler.instance.attachBaseContext(context)
    }

    override fun init() {
        InfoModuleHandler.instance.init()
    }

    /**
     * Narrows the return type to non-null String, matching the handler.
     */
    override fun invokeReturn(funcName: String, params: String?): String = InfoModuleHandler.instance.invokeReturn(funcName, params)

    override fun setDevParams(params: String) {
        // @Deprecation
    }

    override fun invoke(funcName: String, params: String?) {
        InfoModuleHandler.instance.invoke(funcName, params)
    }

    override fun appOnCreate(app: Application) {
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        // Empty string rather than null.
        return ""
    }

    /**
     * AppLifecycle events from here on are accepted and ignored.
     */
    override fun onNewIntent(intent: Intent?) {
    }

    override fun onRestart() {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
    }

    override fun onBackPressed() {
    }
}
