/*
 * Lets the framework drive web view features through string commands. As a BaseModule it receives
 * lifecycle and call hooks, almost all left empty; invoke maps "web_set_volume" to WebViewVolume,
 * and the return-style calls give "". Registering itself as moduleCallback lets results reach
 * onResult, which parses them as JSON and sends those whose funcName is "share" to WebViewHandler.
 */
package com.landaRen.sdk.webview.module

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.ModuleCallback
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.basewebview.WebViewVolume

import org.json.JSONObject

object WebViewModule : BaseModule(), ModuleCallback {
    init {
        // Runs once when the object is created, storing this object in the inherited
        // moduleCallback field so that onResult is the callback it holds.
        moduleCallback = this
    }

    override fun setDevParams(params: String) {
    }

    override fun init() {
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

    override fun onRestart() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?
    ) {
    }

    override fun onBackPressed() {
    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun appOnCreate(app: Application) {
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun invoke(funcName: String, params: String?) {
        // Every call is logged; a funcName other than "web_set_volume" does nothing more, and
        // params reach WebViewVolume unchanged, null included.
        ComboLog.i("invoke : funcName-->$funcName , params-->$params")
        when (funcName) {
            "web_set_volume" -> {
                WebViewVolume.setWebViewVolume(params)
            }
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun onResult(result: String?) {
        // Malformed JSON throws inside this try, and the catch only logs it, so a bad result is
        // dropped without notice.
        try {
            val map: Map<String, Any>? = FrameworkHandler.instance
                .getMap(JSONObject(result))
            // A map without funcName, or with any funcName other than "share", is ignored.
            if (map != null && map["funcName"] != null) {
                if (map["funcName"] == "share") {
                    WebViewHandler.instance.shareCallback(map)
                }
            }
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
        }
    }
}
