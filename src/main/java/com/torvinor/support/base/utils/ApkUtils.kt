/*
 * Reads the running app's package name, label and version; each version getter asks the
 * PackageManager for the package info again.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.landaRen.support.utils.ApplicationUtils

/**
 * The installed app's package, label and version.
 */
object ApkUtils {
    fun getPackageName(context: Context): String = context.packageName

    fun getAppName(context: Context): String = ApplicationUtils.getApplicationName(context)

    /**
     * From API 28 the long version code is used; older systems widen the int versionCode.
     */
    fun getVersionCode(context: Context): Long =
        info(context).let { if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else it.versionCode.toLong() }

    fun getVersionName(context: Context): String? = info(context).versionName

    private fun info(context: Context): PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
}
