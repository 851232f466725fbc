package com.torvinor.module.notice

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler

/**
 * Stands in for the login module (PlatformModule) until it is in the build: answers the notice
 * module's questions as PlatformModule does for a player who entered the game. Each test signs in
 * its own player, since the back-end stand-in keeps what players consumed.
 */
class SignedInLogin private constructor(private val openId: String) : BaseModule() {
    override fun moduleCallReturn(funcName: String, params: String?): String? = when (funcName) {
        "has_login_info" -> "true"
        "get_open_id" -> openId
        "get_combo_token" -> "token-$openId"
        "get_region" -> "cn_gf01"
        "get_role_id" -> "7001"
        "get_icon_path" -> "sdk/image/common/$params"
        else -> ""
    }

    companion object {
        /** Puts it among the loaded modules under the key "login", signed in as the given player. */
        @Suppress("UNCHECKED_CAST")
        fun install(openId: String) {
            val field = FrameworkHandler::class.java.getDeclaredField("modules").apply { isAccessible = true }
            (field.get(FrameworkHandler.instance) as MutableMap<String, BaseModule>)["login"] = SignedInLogin(openId)
        }
    }

    override fun attachBaseContext(context: Context, params: String?) {}
    override fun setDevParams(params: String) {}
    override fun appOnCreate(app: Application) {}
    override fun init() {}
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {}
    override fun invoke(funcName: String, params: String?) {}
    override fun invokeReturn(funcName: String, params: String?): String? = ""
    override fun onStart() {}
    override fun onResume() {}
    override fun onRestart() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun onDestroy() {}
    override fun onBackPressed() {}
    override fun onNewIntent(intent: Intent?) {}
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onSaveInstanceState(outState: Bundle?) {}
    override fun onConfigurationChanged(newConfig: Configuration?) {}
}
