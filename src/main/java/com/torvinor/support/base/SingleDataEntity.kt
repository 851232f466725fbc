/*
 * Gathers device and app fields as an object when it is constructed and merges them with a
 * caller's map into one JSON string per log event. The device name and bundle id read
 * applicationContext, so KibanaDataReport.init must have run before an instance is created.
 */
package com.torvinor.support.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import org.json.JSONObject

/**
 *@Description     Kibana日志上报Entity类
 */
class SingleDataEntity {
    @Expose
    @SerializedName("record_log_time")
    var time = System.currentTimeMillis()
    @Expose
    @SerializedName("client_type")
    var clientType = "android"
    @Expose
    @SerializedName("sys_version")
    var sysVersion = DeviceUtils.getSystemVersion()
    @Expose
    @SerializedName("device_id")
    val deviceId = BaseInfo.instance.deviceId;
    @Expose
    @SerializedName("device_model")
    val deviceModel = DeviceUtils.getDeviceModel();
    @Expose
    @SerializedName("device_name")
    val deviceName = DeviceUtils.getUserName(applicationContext);
    @Expose
    @SerializedName("bundle_id")
    val bundleId = getPackageName();
    @Expose
    @SerializedName("sdk_env")
    val sdkEnv = H.env.toInt()

    /**
     * Gson serializes this object, then the caller's pairs are added on top. putOpt replaces a
     * base key with the same name, for example client_type set to "x" overrides "android", and it
     * skips null keys and values.
     */
    fun toJson(data: Map<String, Any>?): String? {
        val json = JSONObject(GsonUtils.toString(this));
        if (data != null)
            for ((key, value) in data)
                json.putOpt(key, value);
        return json.toString();
    }

    private fun getPackageName(): String {
        return applicationContext.applicationInfo.packageName
    }
}
