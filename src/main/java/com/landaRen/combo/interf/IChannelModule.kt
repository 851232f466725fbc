package com.landaren.combo.interf

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * A login channel behind AccountModule: it logs in and out for the account module and follows the
 * app's and activity's lifecycle.
 */
interface IChannelModule : IComboModuleInterfaceRoot {
    fun appOnCreate(application: Application)

    fun attachBaseContext(context: Context)

    fun logoutType(): Int

    fun onAppForward()

    fun onAppBackground()

    fun login(callback: IAccountModule.ILoginCallback)

    fun logout(callback: IAccountModule.ILogoutCallback)

    fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback)

    fun exitGame()

    fun getLoginData(): IAccountModule.LoginData?

    fun openUserCenter()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onConfigurationChanged(newConfig: Configuration?)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)

    fun onStart()

    fun onStop()

    fun onNewIntent(intent: Intent?)

    fun onRestart()

    fun onSaveInstanceState(outState: Bundle?)

    fun onDestroy()

    fun onPause()

    fun onBackPressed()

    fun onAttachedToWindow()

    fun onDetachedFromWindow()

    fun onResume()
}
