/*
 * Defines an abstract base for push-service integrations in which every lifecycle, tag, alias and
 * local-notification hook is an open method with an empty body, so a subclass overrides only what
 * its provider supports. Two final methods register or remove a device alias on a server through
 * the same flow: check the device token, uid and region in that order, and answer false on the
 * first empty one. Otherwise they build a signed parameter map from app info and post it,
 * reporting the outcome through the callback. getResultJson turns a code, a message and optional
 * data into a JSON string.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.H
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools

abstract class PushTemp {

    open fun attachBaseContext(context: Context) {

    }

    open fun appOnCreate(context: Context) {

    }

    open fun init() {

    }

    open fun onNewIntent(intent: Intent?) {

    }

    open fun setAlias(params: String?) {

    }

    open fun deleteAlias(params: String?) {

    }

    open fun setTags(params: String?) {

    }

    open fun addTags(params: String?) {

    }

    open fun deleteTags(params: String?) {

    }

    open fun cleanTags(params: String?) {

    }

    /**
     * 进入游戏
     *
     * 若是通过客户端的形式，则在登入游戏时候直接添加即可
     *
     * 通过服务器的形式，直接调用添加别名
     */
    open fun enterGame() {
    }

    open fun getAllTags(params: String?) {
    }

    open fun checkTagBindState(params: String?) {
    }

    open fun addLocalNotification(params: String?) {}

    open fun removeLocalNotification(params: String?) {

    }

    open fun clearLocalNotifications(params: String?) {}

    /**
     * 向服务器上报别名
     * @param deviceToken
     * @param uid
     * @param callback
     */
    fun reportAlias(
        deviceToken: String?,
        uid: String? = PushUtils.getRoleId(),
        callback: (result: Boolean) -> Unit
    ) {
        // Validation failures call the callback synchronously, before this method returns, so
        // callers must expect the result during the call itself as well as later from the network
        // callbacks.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("report alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        // When uid is omitted, its default PushUtils.getRoleId() is evaluated at each call, so it
        // reflects the role current at that moment.
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("report alias ,because the uid is null")
            callback.invoke(false)
            return
        }

        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("report alias failed,because the region is null")
            callback.invoke(false)
            return
        }

        val params = HashMap<String, Any?>()
        params["app_id"] = InfoModuleHandler.instance.appId
        params["channel_id"] = InfoModuleHandler.instance.channelId
        params["device_token"] = deviceToken
        // The timestamp is whole seconds, truncated, so 12345 ms becomes 12.
        params["ts"] = System.currentTimeMillis() / 1000
        params["alias"] = uid
        params["region"] = region
        params["device_id"] = InfoModuleHandler.instance.deviceId
        // The signature is computed after the other seven keys are in the map, so any field added
        // below this line would be sent but left out of what was signed.
        params["sign"] = Tools.signNew(params, InfoModuleHandler.instance.appKey)

        OkhttpHelper.post(
            H.base + "combo/postman/device/setAlias",
            params,
            H.getHeader(),
            object : SimpleCallback<Any>() {
                // Any server or transport failure collapses to false; the code and message reach
                // only the log, not the caller.
                override fun onUiFailure(code: Int, msg: String?) {
                    ComboLog.e("report alias error , code : $code , msg : $msg")
                    callback.invoke(false)
                }

                // Any success response counts as true; the result body is not inspected.
                override fun onUiSuccess(result: Any?) {
                    callback.invoke(true)
                }
            }, false
        )

    }

    /**
     * 服务端删除别名
     * 默认是删除当前角色id的别名
     * @param deviceToken
     * @param uid
     * @param callback
     */
    fun serverDelAlias(
        deviceToken: String?,
        uid: String? = PushUtils.getRoleId(),
        callback: (result: Boolean) -> Unit
    ) {
        // Mirrors reportAlias step for step, with the same checks, the same signed fields and the
        // same callback contract, and differs only in the endpoint and log text.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("del alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("del alias ,because the uid is null")
            callback.invoke(false)
            return
        }

        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("del alias failed,because the region is null")
            callback.invoke(false)
            return
        }
        val params = HashMap<String, Any?>()
        params["app_id"] = InfoModuleHandler.instance.appId
        params["channel_id"] = InfoModuleHandler.instance.channelId
        params["device_token"] = deviceToken
        params["ts"] = System.currentTimeMillis() / 1000
        params["alias"] = uid
        params["region"] = region
        params["device_id"] = InfoModuleHandler.instance.deviceId
        // As in reportAlias, the signing must stay last so that it covers every other parameter.
        params["sign"] = Tools.signNew(params, InfoModuleHandler.instance.appKey)

        OkhttpHelper.post(
            H.base + "combo/postman/device/delAlias",
            params,
            H.getHeader(),
            object : SimpleCallback<Any>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    ComboLog.e("del alias error , code : $code , msg : $msg")
                    callback.invoke(false)
                }

                override fun onUiSuccess(result: Any?) {
                    callback.invoke(true)
                }
            }, false
        )
    }

    /**
     * @param code code为0表示成功，否则为错误码
     * @param msg 默认为成功，否则使用失败信息
     */
    fun getResultJson(
        code: Int = 0,
        msg: String = "成功",
        data: Map<String, Any?>? = null
    ): String {
        // For example, getResultJson(1, "bad") yields an object with ret 1 and msg "bad" and no
        // data key, while the defaults give ret 0 with the success message.
        val params = HashMap<String, Any?>()
        params["ret"] = code
        params["msg"] = msg
        // A null data leaves the key out entirely rather than writing it with a null value.
        if (data != null) {
            params["data"] = data
        }
        val result = GsonUtils.toString(params)
        return result
    }
}
