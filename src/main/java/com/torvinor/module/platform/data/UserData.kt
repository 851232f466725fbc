/*
 * Holds the logged-in account's ids, token, heartbeat flag and a raw JSON string in data.
 * toDataJSON flattens these into one map. It adds the app, channel and device ids from
 * InfoModuleHandler and the asterisk name from PlatformModule, then lays every top-level key of
 * data over the fixed fields.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.constants.PlatformConst
import org.json.JSONException
import org.json.JSONObject

class UserData {
    var comboId: Long = 0

    var openId: String = ""
    var token: String = ""

    var heartBeat: Boolean? = false
    var data: String = ""
    var accountType: Int = 0

    /**
     * data is parsed on every call. Empty or non-JSON data yields null, just as toDataJSON
     * skips it.
     */
    fun getDataByKey(key: String?): Any? {
        val json = try {
            JSONObject(data)
        } catch (e: JSONException) {
            return null
        }
        if (json.has(key)) {
            // Values come back as org.json types, such as JSONObject, JSONArray, Number, String,
            // Boolean or JSONObject.NULL.
            return json[key]
        }
        return null
    }

    fun toDataJSON(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["app_id"] = InfoModuleHandler.instance.appId
        map["channel_id"] = InfoModuleHandler.instance.channelId
        map["combo_id"] = comboId
        map["open_id"] = openId
        map["combo_token"] = token
        map["device_id"] = InfoModuleHandler.instance.deviceId
        map["heartbeat"] = heartBeat
        // The name is fetched through PlatformModule by its string function name, with "" as the
        // argument.
        val asterisk =
            PlatformModule.instance.invokeReturn(PlatformConst.FuncName.GET_ASTERISK_NAME, "")
        map["asterisk_name"] = asterisk
        // Keys from data overwrite fixed keys of the same name, e.g. data {"open_id":"x"} replaces
        // openId in the map. Parsing fails before any key is copied, so bad JSON leaves only the
        // fixed fields.
        if (!TextUtils.isEmpty(data)) {
            var flag: JSONObject? = null
            try {
                flag = JSONObject(data)
                val it = flag.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    map[key] = flag[key]
                }

            } catch (e: JSONException) {
                //ignore
            }
        }
        return map
    }

}
