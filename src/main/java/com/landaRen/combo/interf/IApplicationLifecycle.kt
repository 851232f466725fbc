/*
 * Lifecycle hooks an SDK module implements so a host can forward Application creation and Activity
 * events to it, including configuration, intents, saved state, activity and permission results,
 * and window attach and detach.
 */
package com.landaren.combo.interf

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * @Description: SDK生命周期回调
 */
interface IApplicationLifecycle {
    /**
     * 当前应用启动
     */
    fun appOnCreate(application: Application)

    // ** Activity生命周期回调 ** //
    fun onStart()

    fun onRestart()

    fun onDestroy()

    fun onResume()

    fun onPause()

    fun onStop()

    fun onConfigurationChanged(newConfig: Configuration)

    fun attachBaseContext(context: Context)

    fun onAppForward()

    fun onAppBackground()

    fun onBackPressed()

    fun onNewIntent(intent: Intent)

    fun onSaveInstanceState(outState: Bundle)

    /**
     * data is non-null here, so callers must pass an Intent even when the result carries none.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent)

    /**
     * grantResults matches permissions by index.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)

    fun onAttachedToWindow()

    fun onDetachedFromWindow()
}
