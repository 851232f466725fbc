/*
 * Implements the account interface by forwarding login, logout, user center, login data and exit
 * to a channel module that is loaded by reflection when the object is built. The lifecycle hooks,
 * init, setEnvironment, setLanguage and attachBaseContext are empty. Logout can first show a
 * two-button confirmation dialog, and logoutDialog tracks the one on screen so that repeated calls
 * don't stack dialogs. If the channel module can't be loaded, every forwarded call does nothing,
 * and getLoginData returns null.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.config.ConfigCenter
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule

class AccountModule : IAccountModule {
    /**
     * Resolved once, at construction. If loading fails, it stays null for the life of this object.
     */
    private val channelModule: IChannelModule? = instateChannelModule()
    /**
     * Holds the confirmation dialog while it is shown. Each of the three dialog callbacks resets
     * it to null.
     */
    private var logoutDialog: EnsureTwoBtnDialog? = null

    /**
     * 实例化渠道通用模块
     *
     * 根据类名加载对应的模块
     */
    private fun instateChannelModule(): IChannelModule? {
        return try {
            // Area "os" selects the forMDKOS class. Any other area selects the forMDK class.
            val clsStr = if (ConfigCenter.currentConfig().area == "os") {
                "com.torvinor.forMDKOS.MDKModule"
            } else {
                "com.torvinor.forMDK.MDKModule"
            }
            // loadClass throws when the class is absent, and newInstance needs an accessible
            // no-arg constructor. Both failures end in the catch below.
            val cls = javaClass.classLoader?.loadClass(clsStr)
            cls?.newInstance()?.let {
                // The safe cast gives null instead of throwing when the loaded class doesn't
                // implement IChannelModule.
                it as? IChannelModule
            }
        } catch (e: Exception) {
            // Any load or instantiation exception leaves the module without a channel, so the
            // forwarding methods become no-ops.
            null
        }
    }

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        // With no channel module, the callback is never invoked.
        channelModule?.login(callback)
    }

    override fun logout(callback: IAccountModule.ILogoutCallback) {
        if (channelModule == null) {
            return
        }
        // logout types 102 and 103 need the user to confirm first
        if (channelModule.logoutType().let { it == 103 || it == 102 }) {
            // If a dialog is already showing, this call returns without showing another one, and
            // its callback is never invoked.
            if (logoutDialog?.isShowing == true) {
                return
            }
            val activity = SDKConfig.instance.activity
            val msg = PlatformTools.getString("combo_platform_ensure_logout")
            val ensureLogoutDialog = EnsureTwoBtnDialog(activity, msg, cancelable = true)
            // The left button cancels. It dismisses the dialog, clears the reference so a later
            // logout can show a new dialog, and reports onCancel.
            ensureLogoutDialog.leftCallback = {
                ensureLogoutDialog.dismiss()
                this@AccountModule.logoutDialog = null
                callback.onCancel()
            }
            // The right button confirms and hands the same callback to the channel logout.
            ensureLogoutDialog.rightCallback = {
                ensureLogoutDialog.dismiss()
                this@AccountModule.logoutDialog = null
                channelModule.logout(callback)
            }
            // Unlike the button handlers, this one doesn't call dismiss. It only clears the
            // reference and reports onCancel.
            ensureLogoutDialog.cancelCallback = {
                this@AccountModule.logoutDialog = null
                callback.onCancel()
            }
            ensureLogoutDialog.show()
            // Stored after show, so the guard above sees it on the next logout call.
            this@AccountModule.logoutDialog = ensureLogoutDialog
        } else {
            channelModule.logout(callback)
        }
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        // Skips the logoutType check and the dialog, and goes straight to the channel logout.
        channelModule?.logout(callback)
    }

    override fun openUserCenter() {
        channelModule?.openUserCenter()
    }

    override fun getLoginData(): IAccountModule.LoginData? {
        return channelModule?.getLoginData()
    }

    override fun exitGame() {
        channelModule?.exitGame()
    }

    override fun attachBaseContext(context: Context) {

    }

    override fun setLanguage(lang: String) {

    }

    override fun appOnCreate(application: Application) {

    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onRestart() {
    }

    override fun onDestroy() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onAttachedToWindow() {
    }

    override fun onDetachedFromWindow() {
    }

    override fun onBackPressed() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onAppForward() {
    }

    override fun onAppBackground() {
    }

}
