package com.torvinor.module.download.utils

import android.content.Context
import android.content.Intent
import com.landaRen.support.utils.LogUtils

/**
 * Finds the launcher activity class of the current package, or null if none is found.
 */
fun getLauncherActivity(context: Context): Class<*>? {
    try {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val packageManager = context.packageManager
        for (info in packageManager.queryIntentActivities(intent, 0)) {
            // queryIntentActivities returns launcher entries from every installed app, so only
            // entries from this package count. The first match is returned.
            if (info.activityInfo.packageName == context.packageName) {
                return Class.forName(info.activityInfo.name)
            }
        }
    } catch (e: Exception) {
        LogUtils.d("getLauncherActivity error ,e:" + e.message)
    }
    return null
}
