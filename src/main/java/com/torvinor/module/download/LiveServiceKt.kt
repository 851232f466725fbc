/*
 * Gives callers one-line entry points into LiveService. Each sender packs the title, the content
 * and, for updates, the progress into intent extras, together with a STATE Action that
 * onStartCommand switches on. The JvmName makes these top-level functions reachable from Java
 * under the class name LiveServiceKt.
 */
@file:JvmName("LiveServiceKt")

package com.torvinor.module.download

import android.content.Context
import android.content.Intent
import android.os.Build
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.LiveService.Companion.STATE
import com.torvinor.module.download.constants.DownloadConst.Key.NOTIFICATION_CONTENT
import com.torvinor.module.download.constants.DownloadConst.Key.NOTIFICATION_PROGRESS
import com.torvinor.module.download.constants.DownloadConst.Key.NOTIFICATION_TITLE

fun start(context: Context, title: String?, content: String?) {
    ComboLog.d(" start ")
    val intent = Intent(context, LiveService::class.java).apply {
        putExtra(NOTIFICATION_TITLE, title)
        putExtra(NOTIFICATION_CONTENT, content)
        putExtra(STATE, Action.START_LIVE)
    }

    // From Android O on, this uses startForegroundService, which the service satisfies by calling
    // startForeground in onCreate. Older versions use a plain start.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}

fun stop(context: Context) {
    // Sends no Action. stopService ends the service directly, without going through
    // onStartCommand.
    context.stopService(Intent(context, LiveService::class.java))
}

fun showFinish(context: Context, title: String?, content: String?) {
    ComboLog.d(" show finish")
    val intent = Intent(context, LiveService::class.java).apply {
        putExtra(NOTIFICATION_TITLE, title)
        putExtra(NOTIFICATION_CONTENT, content)
        putExtra(STATE, Action.FINISH)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}

fun updateServiceProgress(context: Context, title: String?, content: String?, progress: Double?) {
    val intent = Intent(context, LiveService::class.java).apply {
        putExtra(NOTIFICATION_TITLE, title)
        putExtra(NOTIFICATION_CONTENT, content)
        // LiveService reads this back as a double and multiplies it by 100 for a bar with a
        // maximum of 100, so 1.0 marks a full bar.
        putExtra(NOTIFICATION_PROGRESS, progress)
        putExtra(STATE, Action.UPDATE_PROGRESS)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}
