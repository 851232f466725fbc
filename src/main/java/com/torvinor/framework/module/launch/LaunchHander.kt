/*
 * Carries out the launch module's device actions on the activity held by SDKConfig: showing and
 * deleting notifications, opening the app's notification settings, opening web links, and checking
 * or requesting runtime permissions. openUrl matches a link against mysUrls and uses getUrlValue
 * to build an app-scheme URI. It passes that URI to openMYSAppOrChrome, which falls back to
 * openChrome when the pinned app cannot start it. Permission requests take their codes from
 * permissionIndex and get their later outcome through onRequestPermissionsResult, so both methods
 * must agree on the 1000–1999 range. Permission states reach the caller through callbackPermission
 * rather than as return values.
 */
package com.torvinor.framework.module.launch

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.framework.utils.NotificationUtils
import com.landaRen.support.utils.PermissionUtils
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/**
 * 注意 ！！！
 * 这个类不要由管理者调用 ， 只能 LaunchModule 使用
 */
class LaunchHander private constructor() {
    /**
     * Ordered map from a URL path marker to an app-scheme prefix. linkedMapOf keeps insertion
     * order, so each key's index (article 0, topic 1, account 2) is the type that getUrlValue
     * expects. Reordering the entries would break that match.
     */
    private val mysUrls = linkedMapOf(
        "article/" to "mihoyobbs://article/",
        "topicDetail/" to "mihoyobbs://topic/",
        "accountCenter/" to "mihoyobbs://user/"
    )

    /**
     * Offset added to 1000 to make each permission request code; requestPermission wraps it so
     * that codes stay within 1000–1999.
     */
    var permissionIndex = 0

    fun showNotification(params: String?) {
        try {
            // optInt and optString fall back to 0 and an empty string when a key is missing; only
            // a JSONException is caught below.
            val json = JSONObject(params)
            NotificationUtils.show(
                    SDKConfig.instance.activity,
                    json.optInt("id"),
                    json.optString("title"),
                    json.optString("content"),
                    true,
                    "",
                    "",
                    "",
                    null
            )
        } catch (e: JSONException) {
            ComboLog.e("show notification error", e)
        }
    }

    fun delNotification(params: String?) {
        try {
            // Parses only to validate the input. A non-numeric string throws here and skips the
            // delete. A null string passes on to stringToIntSafely with the fallback 0.
            params?.toInt()
            NotificationUtils.delNotification(SDKConfig.instance.activity, FrameworkTools.stringToIntSafely(params, 0))
        } catch (e: NumberFormatException) {
            ComboLog.e("params is not num", e)
        }
    }

    fun openNotificationSetting() {
        val intent = Intent()
        val context = SDKConfig.instance.activity.applicationContext
        val packageName = context.packageName
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            TODO("VERSION.SDK_INT < DONUT")
        }
        val uid = SDKConfig.instance.activity.applicationInfo.uid
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, uid)
        } else {
            intent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", uid)
        }
        SDKConfig.instance.activity.startActivity(intent)
    }

    /**
     * 打开http 链接
     */
    fun openUrl(url: String?) {
        // The first key found anywhere in the URL wins, in map order, and the method returns after
        // handling it. The host check below therefore applies only to URLs that match none of the
        // markers.
        for ((key, value) in mysUrls) {
            if (url?.contains(key) == true) {
                val id = getUrlValue(
                        url,
                        mysUrls.keys.indexOf(key)
                )
                // A null id means the last path segment was not numeric, or the account URL had no
                // id query, so the link opens as it is. For example, .../article/12345?x=1 gives
                // id 12345, and the app URI becomes the mapped prefix followed by 12345.
                if (id == null) {
                    openChrome(url)
                } else {
                    openMYSAppOrChrome(
                            url, value + id
                    )
                }
                return
            }
        }

        if (url?.contains("bbs.landaren.com") == true) {
            // The whole URL is URL-encoded into the url query parameter of the app's openURL
            // route.
            openMYSAppOrChrome(url, "mihoyobbs://openURL?url=" + URLEncoder.encode(url))
            return
        }
        openChrome(url)
    }

    /**
     * 判断 权限是否已开启
     */
    fun isPermissionOpen(params: String?): Boolean {
        // Empty or null input is logged and reported as granted.
        if (TextUtils.isEmpty(params)) {
            ComboLog.e("request permission but the params is null")
            return true
        }
        return PermissionUtils.checkPermission(SDKConfig.instance.activity, params)
    }

    /**
     * 请求 权限的接口
     */
    fun requestPermission(params: String?) {
        // Wraps the offset once the code would reach 2000. For example, index 999 yields code 1999
        // and leaves the index at 1000, so the next call resets it to 0 and uses code 1000.
        if (permissionIndex + 1000 >= 2000) {
            permissionIndex = 0
        }
        // A true result reports state 0 at once. Otherwise no state is sent here, and it comes
        // later from onRequestPermissionsResult.
        if (PermissionUtils.checkPermission(
                        SDKConfig.instance.activity,
                        (permissionIndex++) + 1000,
                        params
                )
        ) {
            callbackPermission(0)
        }
    }

    /**
     * 做处理请求权限结果的
     */
    fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>?,
            grantResults: IntArray?
    ) {
        // Missing or empty arrays send no callback at all.
        if (permissions.isNullOrEmpty() || grantResults == null || grantResults.isEmpty()) {
            return
        }
        // Codes outside the range that requestPermission hands out belong to other requests and
        // are ignored.
        if (requestCode !in 1000 until 2000) {
            return
        }
        // Only the first permission is examined. States are 0 for granted, 1 for denied while
        // checkShow is true, and 2 for denied while checkShow is false.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callbackPermission(0)
            return
        }
        if (!PermissionUtils.checkShow(SDKConfig.instance.activity, permissions[0])) {
            callbackPermission(2)
        } else {
            callbackPermission(1)
        }
    }

    private fun openMYSAppOrChrome(url: String?, uri: String?) {
        ComboLog.d("open app or chrome $url , $uri")
        val uri2 = Uri.parse(uri)
        val intent = Intent(Intent.ACTION_VIEW, uri2)
        // setPackage pins the intent to one app, so no other handler can take the URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.setPackage("com.landaren.hyperion")
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If the pinned app cannot be started, the original web URL is opened through openChrome
        // instead.
        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("start activity failed", e)
            openChrome(url)
        }
    }

    private fun openChrome(url: String?) {
        val uri2 = Uri.parse(url)
        // No package is set, so whichever installed app handles the URI's scheme opens it;
        // failures are only logged.
        val intent = Intent(Intent.ACTION_VIEW, uri2)
        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.e("open chrome error", e)
        }
    }

    // type is the index in mysUrls: 0 article id, 1 topic id, 2 account "id" query parameter
    private fun getUrlValue(url: String?, type: Int): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        // Only the last path segment is used, and its query string is cut off at the first
        // question mark.
        val paramArray = url!!.split("/")
        val paramArray2 = paramArray[paramArray.size - 1].split("?")
        try {
            // Article and topic ids must parse as integers, and a NumberFormatException falls
            // through to the null return. Account ids skip this check.
            if (type != 2) {
                Integer.parseInt(paramArray2[0])
            }
            when (type) {
                0 -> {
                    return if (url.contains("article/")) {
                        paramArray2[0]
                    } else null
                }
                1 -> {
                    return if (url.contains("topicDetail/")) {
                        paramArray2[0]
                    } else null
                }
                2 -> {
                    return if (url.contains("accountCenter/")) {
                        // The account id is read from the id query parameter rather than from the
                        // path.
                        getQuery(url, "id")
                    } else null
                }
            }
        } catch (e: NumberFormatException) {
        }

        return null
    }

    private fun getQuery(url: String, name: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter(name)
    }

    /**
     * Sends the state as a decimal string under launch_request_permission, the same name that
     * LaunchModule.invoke dispatches to requestPermission.
     */
    private fun callbackPermission(state: Int) {
        FrameworkHandler.instance.callback(
                "launch_request_permission",
                state.toString()
        )
    }

    companion object {
        /**
         * Shared instance created inside LaunchHolder; the private constructor keeps other code
         * from building another one.
         */
        var instance: LaunchHander = LaunchHolder.holder
    }

    private object LaunchHolder {
        val holder = LaunchHander()
    }

}
