/*
 * Dispatches launch_-prefixed function names to LaunchHander or to platform services. invokeReturn
 * answers at once with a string result. invoke starts actions whose results, if any, come back
 * later through FrameworkHandler.callback under the same function name. The host's permission
 * result is forwarded to LaunchHander so that launch_request_permission requests get answered. The
 * lifecycle and inter-module hooks are left empty.
 */
package com.torvinor.framework.module.launch

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.ComboInternal
import com.landaren.combo.interf.IUAModule

object LaunchModule : BaseModule() {
    override fun init() {

    }

    override fun appOnCreate(app: Application) {
    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onRestart() {
    }

    override fun onDestroy() {
    }

    override fun onBackPressed() {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onStart() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }


    override fun setDevParams(params: String) {}
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {}

    /**
     * Always returns an empty string, so no inter-module call gets an answer.
     */
    override fun moduleCallReturn(funcName: String, params: String?): String? {
        return ""
    }

    override fun invokeReturn(funcName: String, params: String?): String? {
        ComboLog.i("invoke return funcName $funcName , params $params")

        // Every answer is a string: booleans as true or false, free space as a decimal byte count,
        // and an empty string for unknown names.
        when (funcName) {
            "launch_is_permission_open" -> return LaunchHander.instance.isPermissionOpen(params).toString()
            "launch_get_disk_free_space" -> {
                // freeSpace is the number of free bytes on the partition holding the external
                // storage root.
                val externalStorageDirectory = Environment.getExternalStorageDirectory()
                return externalStorageDirectory.freeSpace.toString()
            }
            "launch_is_notification_open" -> {
                val compat = NotificationManagerCompat.from(SDKConfig.instance.activity)
                return compat.areNotificationsEnabled().toString()
            }
        }
        return ""
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        // Unknown names fall through with no action and no callback.
        when (funcName) {
            //打开网页
            "launch_open_url" -> LaunchHander.instance.openUrl(params)
            "launch_show_notification" -> LaunchHander.instance.showNotification(params)
            "launch_del_notification" -> LaunchHander.instance.delNotification(params)
            "launch_open_notification_setting" -> LaunchHander.instance.openNotificationSetting()
            "launch_request_permission" -> LaunchHander.instance.requestPermission(params)
            "launch_show_user_agreement" -> {
                // When uaInternal() returns null, nothing is shown and no callback is sent. The
                // ret codes are 0 for accepted, -1 for refused and 1 for skipped; the skip reason
                // is not passed on, and onShown reports nothing.
                ComboInternal.uaInternal()?.show(object : IUAModule.IUACallback {
                    override fun onAccept() {
                        FrameworkHandler.instance.callback(
                                "launch_show_user_agreement",
                                getResultJson(
                                        0,
                                        "agree user agreement"
                                )
                        )
                    }
                    override fun onShown() {}
                    override fun onRefuse() {
                        FrameworkHandler.instance.callback(
                                "launch_show_user_agreement",
                                getResultJson(
                                        -1,
                                        "refuse user agreement"
                                )
                        )
                    }

                    override fun onSkip(reason: String) {
                        FrameworkHandler.instance.callback(
                                "launch_show_user_agreement",
                                getResultJson(
                                        1,
                                        "agree user agreement | not updated"
                                )
                        )
                    }
                })
            }
            "launch_show_user_agreement_with_parameters" -> {
                // params must be non-null here, because !! throws a NullPointerException
                // otherwise. The callbacks use the same ret codes as the plain agreement call, but
                // under this function's own key.
                ComboInternal.uaInternal()?.showWithParams(params!!, object : IUAModule.IUACallback {
                    override fun onAccept() {
                        FrameworkHandler.instance.callback(
                                "launch_show_user_agreement_with_parameters",
                                getResultJson(
                                        0,
                                        "agree user agreement"
                                )
                        )
                    }
                    override fun onShown() {}
                    override fun onRefuse() {
                        FrameworkHandler.instance.callback(
                                "launch_show_user_agreement_with_parameters",
                                getResultJson(
                                        -1,
                                        "refuse user agreement"
                                )
                        )
                    }

                    override fun onSkip(reason: String) {
                        FrameworkHandler.instance.callback(
                                "launch_show_user_agreement_with_parameters",
                                getResultJson(
                                        1,
                                        "agree user agreement | not updated"
                                )
                        )
                    }
                })
            }
        }
    }

    /**
     * Builds a JSON object such as {"ret":0,"msg":"agree user agreement"}. The data key appears
     * only when data is non-null.
     */
    private fun getResultJson(code: Int, msg: String, data: Any? = null): String {
        val map = HashMap<String, Any>()
        map["ret"] = code
        map["msg"] = msg
        if (null != data) {
            map["data"] = data
        }

        return GsonUtils.toString(map)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>?,
            grantResults: IntArray?
    ) {
        // This is LaunchHander's only path for reporting a state for permission requests that are
        // not granted at once.
        LaunchHander.instance.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
