/*
 * Routes the game's string-named download calls to the DownloadHandler singleton. invoke
 * dispatches calls that return nothing, and invokeReturn answers the one call that returns data.
 * init() reloads saved tasks, onAppForward() clears a notification, and the other BaseModule hooks
 * do nothing here.
 */
package com.torvinor.module.download

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog

/**
 * The private constructor and holder object keep a single module instance, created on first
 * access.
 */
class DownloadModule private constructor() : BaseModule() {
    private object DownloadHolder {
        val holder = DownloadModule()
    }

    companion object {
        var instance = DownloadHolder.holder
    }

    /**
     * This reloads persisted tasks, pausing any that were waiting or downloading.
     */
    override fun init() {
        DownloadHandler.instance.init()
    }

    override fun setDevParams(params: String) {

    }

    override fun attachBaseContext(context: Context, params: String?) {

    }

    override fun appOnCreate(app: Application) {

    }

    /**
     * Unknown function names fall through the when and are silently ignored.
     */
    override fun invoke(funcName: String, params: String?) {
        // The full params string is logged for every call.
        ComboLog.i("invoke:funcName-->${funcName},params-->${params}")
        val downloadHandler = DownloadHandler.instance
        when (funcName) {
            "download_start_live" ->  downloadHandler.startLive(params)
            "download_stop_live" -> downloadHandler.stopLive()
            "download_update_progress" -> downloadHandler.updateProgress(params)
            "download_set_notification_download_content" -> downloadHandler.setNotificationTitle(params)
            "download_set_notification_content" -> downloadHandler.setNotificationFinishContent(params)
            "download_allow_cellular_download" -> {
                // The raw cellular flag is logged again before parsing.
                ComboLog.d("allowCellularDownload:$params")
                downloadHandler.allowCellularDownload(params)
            }
            "download_allow_notification" -> downloadHandler.allowNotification(params)
            "download_set_max_concurrent_count" -> downloadHandler.setMaxConcurrentCount(params)
            "download_create_download_tasks" -> downloadHandler.createDownloadTasks(params)
            "download_pause_all_download_task" -> downloadHandler.pauseAllDownloadTask()
            "download_restart_all_download_task" -> downloadHandler.restartAllDownloadTask()
            "download_pause_download_tasks" -> downloadHandler.pauseDownloadTasks(params)
            "download_restart_download_tasks" -> downloadHandler.restartDownloadTasks(params)
            "download_delete_download_tasks" -> downloadHandler.deleteDownloadTasks(params)
            "download_show_start_download_notice" -> downloadHandler.showDownloadStartNotice(params)
            "download_show_download_finish_notice" -> downloadHandler.showDownloadFinishNotice(params)
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

    }


    override fun invokeReturn(funcName: String, params: String?): String? {
        ComboLog.i("invokeReturn:funcName-->${funcName},params-->${params}")
        // Unknown function names return an empty string rather than null.
        return when(funcName) {
            "download_get_unfinished_download_tasks" -> {
                DownloadHandler.instance.getUnfinishedTasks()
            }
            else -> ""
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        // No other module gets data from this one; every call returns an empty string.
        return ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStart() {

    }

    override fun onRestart() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun onBackPressed() {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onAppForward() {
        // The base behaviour runs first, then the handler clears its notification.
        super.onAppForward()
        DownloadHandler.instance.onAppForward()
    }
}
