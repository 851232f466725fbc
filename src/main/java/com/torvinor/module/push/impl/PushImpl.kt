/*
 * Bridges the framework's push calls to the JPush SDK through a single lazily created PushImpl.
 * appOnCreate must store the context before init starts JPush, and every later call goes through
 * checkInit, which only logs and drops the call until init has run. Alias binding and unbinding
 * use the registration ID with reportAlias or serverDelAlias and pass the result to callback. Tag
 * operations are asynchronous: each passes the current sequence number to JPush and stores the
 * matching callback name in tagQueue under that number. Local notifications are built from JSON
 * parameters, and attachBaseContext overlays Huawei AGConnect configuration from assets when the
 * library and file exist.
 */
package com.torvinor.module.push.impl

import android.content.Context
import android.text.TextUtils

import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.PushModule
import com.torvinor.module.push.PushTemp
import com.torvinor.module.push.PushUtils
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.agconnect.config.LazyInputStream

import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PushImpl private constructor() : PushTemp() {
    companion object {
        /**
         * The nested holder object creates the only PushImpl instance when it is first accessed.
         */
        var instance = HandlerHolder.holder
    }

    private object HandlerHolder {
        val holder = PushImpl()
    }

    /**
     * Assigned only by appOnCreate, so calling init or any JPush call before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var isInit = false

    @Volatile
    var sequence = 0
    val tagQueue = ConcurrentHashMap<Int, String>()

    override fun init() {
        // The flag makes init run once; wake-up and location collection are disabled before JPush
        // itself is initialised.
        if (!isInit) {
            JCoreInterface.setWakeEnable(context, false)
            JPushInterface.setDebugMode(false)
            JPushInterface.setLbsEnable(context, false)
            JPushInterface.init(context)
            isInit = true
        }
    }

    override fun appOnCreate(context: Context) {
        this.context = context
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Catching Throwable lets a missing Huawei library (class loading errors) be logged
        // instead of crashing; a missing asset file is handled separately by returning null from
        // get.
        try {
            AGConnectServicesConfig.fromContext(context)
                .overlayWith(object : LazyInputStream(context) {
                    override fun get(context: Context): InputStream? {
                        return try {
                            context.assets.open("agconnect-services.json")
                        } catch (ioe: IOException) {
                            ComboLog.i("huawei assets not exist")
                            null
                        }
                    }
                })
        } catch (e: Throwable) {
            ComboLog.i("huawei jar not exist")
        }
    }

    /**
     * 调用绑定
     */
    override fun setAlias(params: String?) {
        checkInit {
            val regId = JPushInterface.getRegistrationID(context)
            reportAlias(regId, params) { callback("push_set_alias", it.toString()) }
        }
    }

    /**
     * 解绑定
     */
    override fun deleteAlias(params: String?) {
        checkInit {
            val regId = JPushInterface.getRegistrationID(context)
            serverDelAlias(regId, params) { callback("push_delete_alias", it.toString()) }
        }
    }

    /**
     * 设置tags列表
     */
    override fun setTags(params: String?) {
        checkInit {
            // The same sequence value is sent to JPush and used as the tagQueue key, and the
            // increment comes only after both.
            JPushInterface.setTags(context, sequence, parseTags(params))
            tagQueue[sequence++] = "push_set_tags"
        }
    }

    /**
     * 给tags列表增加若干tag
     */
    override fun addTags(params: String?) {
        checkInit {
            JPushInterface.addTags(context, sequence, parseTags(params))
            tagQueue[sequence++] = "push_add_tags"
        }
    }

    /**
     * 删除tags列表中的若干tag
     */
    override fun deleteTags(params: String?) {
        checkInit {
            JPushInterface.deleteTags(context, sequence, parseTags(params))
            tagQueue[sequence++] = "push_delete_tags"
        }
    }

    /**
     * 清空tags列表
     */
    override fun cleanTags(params: String?) {
        checkInit {
            JPushInterface.cleanTags(context, sequence)
            tagQueue[sequence++] = "push_clean_tags"
        }
    }

    /**
     * 获取tag列表
     */
    override fun getAllTags(params: String?) {
        checkInit {
            JPushInterface.getAllTags(context, sequence)
            tagQueue[sequence++] = "push_get_all_tags"
        }
    }

    /**
     * 异步检查某个tag是否存在于设备tag列表。
     */
    override fun checkTagBindState(params: String?) {
        checkInit {
            JPushInterface.checkTagBindState(context, sequence, params)
            tagQueue[sequence++] = "push_check_tag_bind_state"
        }
    }

    /**
     * 进入游戏
     * 自动设置别名
     */
    override fun enterGame() {
        checkInit {
            // aliasType 0 skips aliasing, 1 sets the role ID as alias directly on the device, and
            // 2 reports the registration ID through reportAlias; no tagQueue entry is written in
            // any of these cases.
            if (PushModule.instance.aliasType == 0) {
                ComboLog.i("need not auto set alias on enter game")
            } else if (PushModule.instance.aliasType == 1) {
                val seq = sequence
                sequence++
                JPushInterface.setAlias(context, seq, PushUtils.getRoleId())
                ComboLog.i("auto set alias by client")
            } else if (PushModule.instance.aliasType == 2) {
                ComboLog.i("auto set alias by server")
                // Uses the application from the configured activity, not the stored context.
                val regId = JPushInterface.getRegistrationID(SDKConfig.instance.activity.application)
                reportAlias(regId) { ComboLog.i(it.toString()) }
            }
        }
    }

    override fun addLocalNotification(params: String?) {
        checkInit {
            val paramsMap = json2Map(params)
            // Both keys are required; a missing content or title is not checked and becomes the
            // text "null" through toString.
            if (paramsMap.keys.contains("notification_id") && paramsMap.keys.contains("time")) {
                val notification = JPushLocalNotification()
                notification.builderId = 1
                notification.content = paramsMap["content"].toString()
                notification.title = paramsMap["title"].toString()
                notification.notificationId = getLongSaft(paramsMap["notification_id"].toString())
                // The time parameter is multiplied by 1000, e.g. "60" becomes 60000.
                notification.broadcastTime = 1000 * getLongSaft(paramsMap["time"].toString())
                // Extras always carry local_tag true; a non-empty ext is added as a string under
                // its own key beside it.
                val ext: String = if (!TextUtils.isEmpty(paramsMap["ext"]?.toString())) {
                    val json = JSONObject()
                    json.put("mihoyo_ext", paramsMap["ext"].toString())
                    json.put("local_tag", true)
                    json.toString()
                } else {
                    JSONObject().put("local_tag", true).toString()
                }
                notification.extras = ext
                JPushInterface.addLocalNotification(context, notification)
            } else {
                ComboLog.w("notification id is null or time is null")
            }
        }
    }

    override fun removeLocalNotification(params: String?) {
        checkInit {
            if (TextUtils.isEmpty(params)) {
                ComboLog.w("remove local notification,but the params is null")
            } else {
                // A non-numeric params value makes getLongSaft throw NumberFormatException, which
                // is not caught here.
                JPushInterface.removeLocalNotification(context, getLongSaft(params))
            }
        }
    }

    override fun clearLocalNotifications(params: String?) {
        checkInit {
            JPushInterface.clearLocalNotifications(context)
        }
    }

    /**
     * 回调jsb
     */
    fun callback(funcName: String?, params: String) {
        FrameworkHandler.instance.callback(funcName, params)
    }

    /**
     * @param params ["tags","tag2",...]
     * @return tags
     */
    private fun parseTags(params: String?): MutableSet<String> {
        // A LinkedHashSet keeps the first-seen order and drops duplicates, e.g. ["a","b","a"]
        // gives {a, b}; invalid JSON is logged and yields an empty set.
        val set: MutableSet<String> = LinkedHashSet()
        try {
            val arr = JSONArray(params)
            val len = arr.length()
            for (i in 0 until len) {
                val tag = arr.optString(i)
                set.add(tag)
            }
        } catch (e: JSONException) {
            ComboLog.w(e)
        }
        return set
    }

    /**
     * 解析jsb返回的json提取成map
     */
    private fun json2Map(params: String?): Map<String, Any?> {
        // Invalid JSON is swallowed and returns an empty map, which makes addLocalNotification log
        // its missing id or time warning.
        val param = LinkedHashMap<String, Any?>()
        try {
            val `object` = JSONObject(params)
            val iterator = `object`.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                param[key] = `object`[key]
            }
        } catch (e: JSONException) {
        }
        return param
    }

    // Empty input falls back to 1
    private fun getLongSaft(params: String?): Long {
        // Any non-empty text that is not a valid long, such as "abc", throws
        // NumberFormatException; "12" gives 12.
        return if (TextUtils.isEmpty(params)) 1 else params!!.toLong()
    }

    private fun checkInit(callback: () -> Unit) {
        // Calls before init are not queued; they are dropped after a debug log.
        if (!isInit) {
            ComboLog.d("game not init | can not use jpush service")
        } else {
            callback.invoke()
        }
    }
}
