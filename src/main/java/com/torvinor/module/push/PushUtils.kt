package com.torvinor.module.push

import android.content.Context
import com.torvinor.framework.base.FrameworkHandler

/**
 * The role and server the login module holds, and the app's launcher activity.
 */
object PushUtils {

    fun getRoleId(): String? {
        return FrameworkHandler.instance.moduleCallReturn("login", "get_role_id")
    }

    fun getRegion(): String? {
        return FrameworkHandler.instance.moduleCallReturn("login", "get_region")
    }

    fun getLauncherActivity(context: Context?): Class<*>? {
        val component = context?.packageManager?.getLaunchIntentForPackage(context.packageName)?.component
        return component?.let { Class.forName(it.className) }
    }
}
