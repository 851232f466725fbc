/*
 * Builds tracking events as nested JSON and hands each one off to be stored and uploaded. init
 * sets up DeviceParams, TraceEventDao and TracePersistenceWorker, and log later reads DeviceParams
 * and records through TracePersistenceWorker, so init runs first. log turns an event into a params
 * map. reportEvent wraps that map with user info, timestamps and a message id, and uploadContent
 * adds log info, a cBody string, device info and version info. The serialized root goes to
 * TracePersistenceWorker.recordEvent, and TraceReportWorker.start then schedules an upload.
 */
package com.landaren.sdk.combo.tracer

import android.content.Context
import com.torvinor.support.base.info.SDKInfo
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import java.util.HashMap
import java.util.UUID
import org.json.JSONObject

object ComboTracker {

    /**
     * These keys name the fields of the "deviceinfo" object that are captured once and cached in
     * unchangedDeviceParams.
     */
    private const val KEY_RESOLUTION_X = "sciX"
    private const val KEY_RESOLUTION_Y = "sciY"
    private const val KEY_PLATFORM = "platform"
    private const val KEY_SYSTEM = "systemInfo"
    private const val KEY_DEVICE_MODEL = "deviceModel"
    private const val KEY_REGISTER_CPS = "registerCPS"
    private const val KEY_CPS = "cps"
    private const val KEY_APPLICATION_ID = "bundleId"

    /**
     * These keys name the fields that changeableDeviceParams rebuilds for every event.
     */
    private const val KEY_DEVICE_NAME = "deviceName"
    private const val KEY_DEVICE_ID = "deviceId"
    private const val KEY_IP = "ip"
    private const val KEY_ISP = "isp"

    fun init(context: Context) {
        DeviceParams.init(context)
        TraceEventDao.init(context)
        TracePersistenceWorker.init()
    }

    fun log(event: ComboTraceEvent, userId: String, accountType: String, openId: String) {
        val params = HashMap<String, Any>()
        // A type of -1 means "no type", so the field is left out rather than sent as -1.
        if (event.type != -1) {
            params["type"] = event.type
        }
        params["stage"] = event.stage
        reportEvent(event.actionId, userId, accountType, openId, params)
    }

    private fun reportEvent(actionId: Int, userId: String, accountType: String, openId: String, params: HashMap<String, Any>) {
        val root = JSONObject()
        val userinfo = JSONObject()
        userinfo.put("userId", userId)
        userinfo.put("accountType", accountType)
        userinfo.put("accountId", openId)
        // channelId reuses the cached channel string, the same value sent as both registerCPS and
        // cps.
        userinfo.put("channelId", unchangedDeviceParams[KEY_CPS])

        // The time is in whole seconds since the epoch, as a string: 1700000000123 ms becomes
        // "1700000000".
        root.put("eventTime", (System.currentTimeMillis() / 1000).toString())
        root.put("applicationId", 900001)
        root.put("applicationName", "mihoyosdk")
        // Joining the device id with a random UUID gives every event its own msgId, even when two
        // events share a timestamp.
        root.put("msgId", "${SDKInfo.deviceId()}_${UUID.randomUUID()}")

        val uploadContent = uploadContent(actionId, params)
        uploadContent.put("userinfo", userinfo)
        root.put("uploadContent", uploadContent)
        TracePersistenceWorker.recordEvent(root.toString())
        TraceReportWorker.start()
    }

    /**
     * This map is computed once, on first use, so later changes to SDKInfo or DeviceParams are not
     * seen. A channelId of 1 gives "1-<subChannelId>", such as "1-3"; any other id gives just its
     * number, such as "5".
     */
    private val unchangedDeviceParams: HashMap<String, Any> by lazy {
        val channel =
            if (SDKInfo.channelId == 1) "${SDKInfo.channelId}-${SDKInfo.subChannelId()}" else "${SDKInfo.channelId}"
        hashMapOf<String, Any>(
            KEY_RESOLUTION_X to DeviceParams.getResolutionX(),
            KEY_RESOLUTION_Y to DeviceParams.getResolutionY(),
            KEY_PLATFORM to SDKInfo.clientType.toString(),
            KEY_SYSTEM to DeviceParams.getApiLevel(),
            KEY_DEVICE_MODEL to DeviceParams.getDeviceProduct(),
            KEY_REGISTER_CPS to channel,
            KEY_CPS to channel,
            KEY_APPLICATION_ID to DeviceParams.getAppName()
        )
    }

    /**
     * logTime is read separately from eventTime, so the two can differ by a second.
     */
    private fun uploadContent(actionId: Int, params: HashMap<String, Any>): JSONObject {
        val root = JSONObject()
        val logInfo = JSONObject()
        logInfo.put("actionId", actionId)
        logInfo.put("logTime", "${System.currentTimeMillis() / 1000}")
        val cBodyJson = cBodyContent()
        putAllMap(cBodyJson, params)
        // cBody is stored as a JSON string, not as a nested object.
        logInfo.put("cBody", cBodyJson.toString())
        // The changeable fields go in first and the cached ones are added after, so the cached
        // value would win on a shared key; the two key sets do not overlap here.
        val deviceInfo = changeableDeviceParams().also { it.putAll(unchangedDeviceParams) }
        root.put("loginfo", logInfo)
        root.put("deviceinfo", JSONObject(deviceInfo))
        root.put("versioninfo", JSONObject(versionInfo()))
        return root
    }

    private fun cBodyContent(): JSONObject {
        val cBodyJson = JSONObject()
        cBodyJson.put("gamebiz", SDKInfo.gameBiz())
        cBodyJson.put("env", SDKInfo.envInfo.env.toString())
        cBodyJson.put("channel", SDKInfo.channelId.toString())
        cBodyJson.put("subchannel", SDKInfo.subChannelId().toString())
        return cBodyJson
    }

    /**
     * Keys already in the object are overwritten, so a params key equal to a cBody field such as
     * "env" would replace it.
     */
    private fun putAllMap(jsonObject: JSONObject, map: HashMap<String, Any>) {
        for (entry in map.entries) jsonObject.put(entry.key, entry.value)
    }

    private fun versionInfo(): HashMap<String, Any> {
        return hashMapOf<String, Any>(
            "clientVersion" to "1.27.3",
            "logVersion" to "1.0.0"
        )
    }

    private fun changeableDeviceParams(): HashMap<String, Any> {
        return hashMapOf<String, Any>(
            KEY_DEVICE_NAME to DeviceParams.getDeviceName(),
            KEY_DEVICE_ID to SDKInfo.deviceId(),
            KEY_ISP to DeviceParams.getOperatorType()
        )
    }
}
