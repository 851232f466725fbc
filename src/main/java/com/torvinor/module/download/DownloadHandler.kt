package com.torvinor.module.download

import android.app.NotificationManager
import android.content.Context
import android.widget.Toast
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.GsonUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class DownloadHandler private constructor() {

    private object DownloadHandlerHolder {
        val holder = DownloadHandler()
    }

    companion object {
        var instance = DownloadHandlerHolder.holder
    }

    fun init() {

    }

    fun onAppForward() {
        try {
            // Any failure is logged and ignored so that app-forward handling goes on. This
            // includes a service that does not cast to NotificationManager.
            val systemService = SDKConfig.instance.activity.getSystemService(Context.NOTIFICATION_SERVICE)
            (systemService as NotificationManager).cancel(3)
        } catch (e:Exception) {
            ComboLog.e("cancel notification error", e)
        }
    }


    //region 对外方法
    fun startLive(params: String?) {
        var title = ""
        // The default text is kept only if params fail to parse. A parsed object with no "content"
        // sets it to an empty string.
        var connect = FrameworkHandler.instance.moduleCallReturn("login","get_string","combo_download_downloading")
        try {
            val json = JSONObject(params)
            title = json.optString("title")
            connect = json.optString("content")
        }catch (e: JSONException) {
            ComboLog.d("start live params empty", e)
        }
        start(SDKConfig.instance.activity, title, connect)
    }

    fun stopLive() {
        stop(SDKConfig.instance.activity)
    }

    fun updateProgress(params: String?) {
        try {
            val json = JSONObject(params)
            val title = json.optString("title")
            val connect = json.optString("content")
            // org.json gives NaN when "progress" is missing or is not a number.
            val progress = json.optDouble("progress")
            updateServiceProgress(SDKConfig.instance.activity,title,connect,progress)
        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    fun showDownloadStartNotice(params: String?) {
        try {
            val json = JSONObject(params)
            val content = json.optString("content")
            Toast.makeText(SDKConfig.instance.activity, content, Toast.LENGTH_LONG).show()
        } catch (e: JSONException) {
            ComboLog.e("showDownloadStartNotice error", e)
        }
    }

    fun showDownloadFinishNotice(params: String?) {
        try {
            val json = JSONObject(params)
            val title = json.optString("title")
            val connect = json.optString("content")
            showFinish(SDKConfig.instance.activity, title, connect)
        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    fun setNotificationTitle(params: String?) {

    }

    fun setNotificationFinishContent(params: String?) {

    }

    fun allowCellularDownload(params: String?) {

    }

    fun allowNotification(params: String?) {

    }

    fun setMaxConcurrentCount(params: String?) {

    }

    fun getUnfinishedTasks():String? {
        return ""
    }

    fun createDownloadTasks(params: String?) {

    }

    fun pauseAllDownloadTask() {

    }

    fun restartAllDownloadTask() {

    }

    fun pauseDownloadTasks(params: String?) {

    }

    fun restartDownloadTasks(params: String?) {

    }

    fun deleteDownloadTasks(params: String?) {

    }
    //endregion

    //region 工具方法
    private fun runOnUiThread(unit: ()->Unit) {
        SDKConfig.instance.activity.runOnUiThread(Runnable { unit() })
    }

    /**
     * The result is always reported as success with code 0 and an empty message. The callback is
     * posted to the activity's UI thread.
     */
    fun callNotifyResult(funcName: String, data: Any? = null) {
        SDKConfig.instance.activity.runOnUiThread(Runnable {
            FrameworkHandler.instance.callback(funcName, getResultJson(0,"",data))
        })
    }

    /**
     * The "data" key is left out when data is null. For example, code 0, msg "" and data null give
     * a map that holds only ret and msg.
     */
    private fun getResultJson(code:Int, msg:String, data: Any? = null):String {
        val resultMap = HashMap<String, Any?>()
        resultMap["ret"] = code
        resultMap["msg"] = msg
        if (null != data) {
            resultMap["data"] = data
        }
        return GsonUtils.toString(resultMap)
    }
    //endregion
}
