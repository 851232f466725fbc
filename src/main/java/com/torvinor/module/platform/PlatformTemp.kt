/*
 * Defines the contract one channel adapter must fulfil: initialisation, login, logout, payment and
 * exit, plus reporting its logout and exit types. Everything else is an open hook whose default
 * only logs, or returns an empty value, a "not supported" value or null, so a subclass overrides
 * just what its channel needs. The hooks cover application start-up, Activity lifecycle
 * forwarding, game events such as entering the game or levelling up, and optional features like a
 * forum, a user centre or customer service.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.GameData

abstract class PlatformTemp {

    /**
     * 渠道初始化接口
     */
    abstract fun init()

    /**
     * 渠道登录接口
     */
    abstract fun login()

    /**
     * 渠道登出接口
     */
    abstract fun logout()

    /**
     * 获取登出类型
     */
    abstract fun getLogoutType(): Int

    /**
     * 渠道支付接口
     */
    abstract fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expand: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        gameData: GameData
    )
    /**
     * Returns null by default, meaning no extra data for order creation; subclasses return a map
     * to add their own entries.
     */
    open fun getCreateOrderSpecialInfo(): Map<String, Any>? = null

     /**
      * Default does nothing but log; subclasses override it to hook the application's base context
      * before appOnCreate.
      */
     open fun attachBaseContext(context: Context) {
        ComboLog.i("attachBaseContext")
    }

     open fun appOnCreate(app: Application) {
        ComboLog.i("appOnCreate")
    }

     open fun setEnv(env: String) {
        ComboLog.i("setEnv")
    }

     open fun setGameResType(type: String?) {
         ComboLog.i("setGameResType")
     }

    /**
     * 渠道退出接口
     */
    abstract fun exit()

    /**
     * 获取退出类型
     */
    abstract fun getExitType(): Int

    /**
     * The default returns an empty string, not null, so callers that check only for null will
     * treat it as a real, empty name.
     */
    open fun getAccountName(): String? {
        ComboLog.i("getAccountName")
        return ""
    }

    /**
     * Each call returns a new empty mutable map, so a caller that changes it does not affect later
     * results.
     */
    open fun getQrRawData(): MutableMap<String, Any> {
        ComboLog.i("getQrRawData")
        return HashMap<String, Any>()
    }

    /**
     * The default completes at once on the caller's thread by passing null to onSuccess, so
     * callers must accept a null result.
     */
    open fun getAiData(callback: PlatformSimpleCallback<Map<String, Any>, Any?>) {
        callback.onSuccess(null)
    }

    open fun exitGame() {
        ComboLog.i("exitGame")
    }

    open fun loginSuccess() {
        ComboLog.i("loginSuccess")
    }

    /**
     * Defaults to false, as do hasUserCenter and hasCustomerService; a subclass that overrides an
     * open method should also override the matching has method to return true.
     */
    open fun hasForum(): Boolean {
        ComboLog.i("hasForm")
        return false
    }

    open fun openForum() {
        ComboLog.i("openForum")
    }

    open fun hasUserCenter(): Boolean {
        ComboLog.i("hasUserCenter");
        return false;
    }

    open fun openUserCenter() {
        ComboLog.i("openUserCenter")
    }

    open fun hasCustomerService(): Boolean {
        ComboLog.i("hasCustomerService")
        return false
    }

    open fun openCustomerService() {
        ComboLog.i("openCustomerService")
    }

    open fun onEnterGame(data: GameData) {
        ComboLog.i("onEnterGame data:$data")
    }

    open fun onCreateRole(data: GameData) {
        ComboLog.i("onCreateRole data:$data")
    }

    open fun onLevelUp(data: GameData) {
        ComboLog.i("onLevelUp data:$data")
    }

    /**
     * 防沉迷剩余时间
     */
    open fun getAiTime(): Int {
        // A default of -1 marks the remaining time as unavailable rather than zero.
        return -1
    }

    /**
     * 扩展接口
     */
    open fun getCallFuncName(): MutableList<String>? {
        // A default of null means the adapter offers no extra named functions.
        return null
    }

    /**
     * The lifecycle hooks below only log by default; the hosting Activity forwards its own
     * callbacks to them.
     */
    open fun onStart() {
        ComboLog.i("onStart")
    }

    open fun onResume() {
        ComboLog.i("onResume")
    }

    open fun onRestart() {
        ComboLog.i("onRestart")
    }

    open fun onPause() {
        ComboLog.i("onPause")
    }

    open fun onStop() {
        ComboLog.i("onStop")
    }

    open fun onDestroy() {
        ComboLog.i("onDestroy")
    }

    open fun onNewIntent(intent: Intent?) {
        ComboLog.i("onNewIntent")
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        ComboLog.i("onRequestPermissionsResult")
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ComboLog.i("onActivityResult")
    }

    open fun onSaveInstanceState(outState: Bundle?) {
        ComboLog.i("onSaveInstanceState")
    }

    open fun onConfigurationChanged(newConfig: Configuration?) {
        ComboLog.i("onConfigurationChanged")
    }

    open fun onBackPressed() {
        ComboLog.i("onBackPressed")
    }

    /**
     * app进入后台
     */
    open fun onAppBackground() {
        ComboLog.i("onAppBackground")
    }

    /**
     * app后台切换到前台
     */
    open fun onAppForward() {
        ComboLog.i("onAppForward")
    }
}
