/*
 * Keeps a persisted list of file download tasks, runs a limited number at once over OkHttp, and
 * reports state and progress back through FrameworkHandler callbacks. Public entry points parse
 * JSON string params, change task states under the instance lock, then call save() and schedule().
 * schedule() turns WAITING tasks into calls, and each call runs on its own thread in download().
 * download() streams the body to disk through write() and ends in finish(). finish() ignores stale
 * calls, records the result via over(), may show the finish or stop notice, and starts more tasks.
 */
package com.torvinor.module.download

import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.constants.DownloadConst.Key
import com.torvinor.module.download.constants.DownloadConst.NotifyFunction
import com.torvinor.module.download.constants.DownloadConst.State
import com.torvinor.module.download.entity.OverEntity
import com.torvinor.module.download.entity.StateChangeEntity
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.HashMap
import kotlin.concurrent.thread

class DownloadHandler private constructor() {

    /**
     * The holder object is created on first access, so the singleton is built lazily by class
     * loading.
     */
    private object DownloadHandlerHolder {
        val holder = DownloadHandler()
    }

    companion object {
        /**
         * This is the shared instance; every module call reaches the same task list and calls map.
         */
        var instance = DownloadHandlerHolder.holder
        private const val TASKS_KEY = "download_tasks"
    }

    /**
     * The client is built on first use, with 60 passed as its timeout.
     */
    private val client by lazy { OkhttpHelper.resetSpecialOkHttpClientTimeout(60) }
    private var tasks = ArrayList<OverEntity>()
    /** The call of each task being downloaded. */
    private val calls = HashMap<OverEntity, Call>()
    private var maxConcurrentCount = 3
    private var cellularAllowed = true
    private var notificationAllowed = false
    private var notificationTitle = ""
    private var notificationContent = ""
    private var finishTitle = ""
    private var finishContent = ""
    /**
     * This holds the time of the last progress report. Its start value of 0 lets the first
     * throttled report through.
     */
    private var progressTime = 0L

    /**
     * Tasks saved by an earlier run come back paused (failed ones stay failed) until the game
     * restarts them.
     */
    @Synchronized
    fun init() {
        // Leftover calls are cancelled and forgotten. Their threads then reach finish() with no
        // matching entry and return without touching the reloaded tasks.
        calls.values.forEach { it.cancel() }
        calls.clear()
        val saved = PreferenceTools.getString(SDKConfig.instance.activity, TASKS_KEY)
        // A missing or unparseable saved string yields an empty task list.
        tasks = ArrayList(GsonUtils.toList(saved, OverEntity::class.java) ?: emptyList())
        // WAITING and DOWNLOADING become PAUSED. The state is set directly rather than through
        // setState, so no STATE_CHANGE callback is sent.
        tasks.forEach { if (it.state != State.FAILED) it.state = State.PAUSED }
    }

    fun onAppForward() {
        try {
            // This cancels the notification with id 3. Any exception is logged and swallowed.
            val systemService = SDKConfig.instance.activity.getSystemService(Context.NOTIFICATION_SERVICE)
            (systemService as NotificationManager).cancel(3)
        } catch (e:Exception) {
            ComboLog.e("cancel notification error", e)
        }
    }


    //region 对外方法
    fun startLive(params: String?) {
        var title = ""
        // The default content is the login module's download text, used only when params is not
        // valid JSON.
        var connect = FrameworkHandler.instance.moduleCallReturn("login","get_string","combo_download_downloading")
        try {
            val json = JSONObject(params)
            title = json.optString("title")
            // With valid JSON that lacks "content", optString returns an empty string and replaces
            // the default.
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
            // A missing "progress" gives NaN from optDouble.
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
            // Toasts must be shown on the UI thread.
            runOnUiThread { Toast.makeText(SDKConfig.instance.activity, content, Toast.LENGTH_LONG).show() }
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

    /**
     * Title and content of the progress notice shown while tasks download, when notices are allowed.
     */
    fun setNotificationTitle(params: String?) {
        try {
            val json = JSONObject(params)
            notificationTitle = json.optString("title")
            notificationContent = json.optString("content")
        } catch (e: JSONException) {
            ComboLog.e("setNotificationTitle error", e)
        }
    }

    /**
     * Title and content of the notice shown when every task has downloaded.
     */
    fun setNotificationFinishContent(params: String?) {
        try {
            val json = JSONObject(params)
            finishTitle = json.optString("title")
            finishContent = json.optString("content")
        } catch (e: JSONException) {
            ComboLog.e("setNotificationFinishContent error", e)
        }
    }

    /**
     * params "true" or "false". While it is false, no task starts on a cellular network.
     */
    @Synchronized
    fun allowCellularDownload(params: String?) {
        // Only "true", ignoring case, gives true; null or any other text gives false. Allowing
        // cellular starts waiting tasks at once, while disallowing it does not stop running ones.
        cellularAllowed = params.toBoolean()
        schedule()
    }

    /**
     * params "true" or "false": whether the tasks' progress shows in the LiveService notice.
     */
    fun allowNotification(params: String?) {
        // Parsing follows the same rule as allowCellularDownload. It only affects later progress
        // reports and the finish check.
        notificationAllowed = params.toBoolean()
    }

    /**
     * params is a number: how many tasks download at once.
     */
    @Synchronized
    fun setMaxConcurrentCount(params: String?) {
        // Text that is not an integer (e.g. "abc") leaves the count unchanged and skips
        // scheduling, while " 5 " gives 5. Lowering the count does not stop downloads already
        // running.
        maxConcurrentCount = params?.trim()?.toIntOrNull() ?: return
        schedule()
    }

    @Synchronized
    fun getUnfinishedTasks():String? {
        // This uses the same filter as save(), so it matches what a restart would reload.
        return GsonUtils.toString(tasks.filter { it.state != State.SUCCESS })
    }

    /**
     * params is a JSON array of {url, path, identifier, totalFileSize}. Each task downloads its url
     * to its path.
     */
    @Synchronized
    fun createDownloadTasks(params: String?) {
        try {
            val array = JSONArray(params)
            // Missing keys become "" or 0. Duplicate identifiers are all kept, so pause, restart
            // and delete by identifier hit every copy.
            tasks.addAll(List(array.length()) {
                val json = array.getJSONObject(it)
                OverEntity().apply {
                    url = json.optString(Key.URL)
                    path = json.optString(Key.PATH)
                    identifier = json.optString(Key.IDENTIFIER)
                    totalFileSize = json.optLong(Key.SIZE)
                }
            })
            save()
            schedule()
        } catch (e: JSONException) {
            ComboLog.e("createDownloadTasks error", e)
        }
    }

    fun pauseAllDownloadTask() {
        // All tasks are matched, and pause() itself only affects WAITING or DOWNLOADING ones.
        pause { true }
    }

    fun restartAllDownloadTask() {
        restart { true }
    }

    /**
     * This and the two below take a JSON array of identifiers.
     */
    fun pauseDownloadTasks(params: String?) {
        val ids = identifiers(params) ?: return
        pause { it.identifier in ids }
    }

    fun restartDownloadTasks(params: String?) {
        val ids = identifiers(params) ?: return
        restart { it.identifier in ids }
    }

    /**
     * The file of a task that has not finished goes with it.
     */
    @Synchronized
    fun deleteDownloadTasks(params: String?) {
        val ids = identifiers(params) ?: return
        // filter makes a copy, so removing from tasks inside the loop is allowed.
        tasks.filter { it.identifier in ids }.forEach {
            // The call is removed before it is cancelled, so the worker's later finish() returns
            // early.
            calls.remove(it)?.cancel()
            tasks.remove(it)
            // Files of successful tasks stay on disk. Only partial or failed files are deleted.
            if (it.state != State.SUCCESS) File(it.path).delete()
        }
        save()
        schedule()
    }
    //endregion

    //region 下载任务
    @Synchronized
    private fun pause(which: (OverEntity) -> Boolean) {
        // The cancelled call's thread ends with an IOException, which finish() then ignores. The
        // partial file stays until a restart overwrites it.
        tasks.filter { which(it) && (it.state == State.WAITING || it.state == State.DOWNLOADING) }.forEach {
            calls.remove(it)?.cancel()
            setState(it, State.PAUSED)
        }
        save()
        // Slots freed by paused tasks go to other tasks that are still WAITING.
        schedule()
    }

    /**
     * A paused or failed task waits again and then downloads from the start.
     */
    @Synchronized
    private fun restart(which: (OverEntity) -> Boolean) {
        tasks.filter { which(it) && (it.state == State.PAUSED || it.state == State.FAILED) }.forEach {
            // The old error is cleared before setState, so the STATE_CHANGE report carries no
            // stale error.
            it.errorCode = 0
            it.errorMessage = ""
            setState(it, State.WAITING)
        }
        save()
        schedule()
    }

    private fun identifiers(params: String?): List<String>? {
        return try {
            val array = JSONArray(params)
            // For malformed JSON, null is returned and the caller does nothing.
            List(array.length()) { array.getString(it) }
        } catch (e: JSONException) {
            ComboLog.e("identifiers error", e)
            null
        }
    }

    /**
     * Starts waiting tasks until maxConcurrentCount download at once.
     */
    private fun schedule() {
        // On a cellular network with cellular disallowed, nothing new starts, but running
        // downloads continue.
        if (!cellularAllowed && isCellular()) return
        // The number of slots is fixed before the loop. For example, with a maximum of 3 and 1
        // running, the first 2 WAITING tasks are taken. With a maximum of 1 and 3 running, 1-3=-2
        // is raised to 0, so none start.
        for (task in tasks.filter { it.state == State.WAITING }.take((maxConcurrentCount - calls.size).coerceAtLeast(0))) {
            val url = HttpUrl.parse(task.url)
            // An unparseable URL fails the task at once with code -1 and time 0. It still uses up
            // one of this pass's slots.
            if (url == null) {
                over(task, -1, "bad url ${task.url}", 0)
                continue
            }
            val call = client.newCall(Request.Builder().url(url).build())
            // The call is registered before the thread starts, so finish() can match it by
            // identity.
            calls[task] = call
            setState(task, State.DOWNLOADING)
            // Each download blocks its own new thread.
            thread { download(task, call) }
        }
    }

    private fun download(task: OverEntity, call: Call) {
        val start = System.currentTimeMillis()
        var code = 0
        var message = ""
        try {
            // The response is closed by use even when write throws an IOException.
            call.execute().use { response ->
                if (response.isSuccessful) {
                    write(task, response.body()!!)
                } else {
                    // An HTTP failure such as 404 ends the task as FAILED with that status code.
                    code = response.code()
                    message = response.message()
                }
            }
        } catch (e: IOException) {
            // -1 marks any IOException, including the one caused by cancelling the call.
            code = -1
            message = e.toString()
        }
        // Code 0 means success. finish() runs on this worker thread and takes the instance lock.
        finish(task, call, code, message, System.currentTimeMillis() - start)
    }

    private fun write(task: OverEntity, body: ResponseBody) {
        // contentLength is -1 when unknown, so the size given at creation is kept in that case.
        if (body.contentLength() > 0) task.totalFileSize = body.contentLength()
        // Every run starts from zero, and outputStream truncates the file, so a restarted task
        // downloads everything again.
        task.tmpFileSize = 0
        File(task.path).apply { parentFile?.mkdirs() }.outputStream().use { out ->
            val input = body.byteStream()
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                out.write(buffer, 0, read)
                task.tmpFileSize += read
                // For example, 4096 of 16384 bytes gives 0.25, and an unknown total gives 0.
                task.progress = if (task.totalFileSize > 0) task.tmpFileSize.toFloat() / task.totalFileSize else 0f
                notifyAllProgress(false)
                read = input.read(buffer)
            }
        }
    }

    /**
     * A call that was paused or deleted meanwhile ends here without a word.
     */
    @Synchronized
    private fun finish(task: OverEntity, call: Call, code: Int, message: String, time: Long) {
        // The entry no longer matches when the task was paused, deleted or re-initialised, so this
        // stale result is dropped.
        if (calls[task] !== call) return
        calls.remove(task)
        over(task, code, message, time)
        // Passing true skips the 500 ms throttle so the final totals are always reported.
        notifyAllProgress(true)
        // Once nothing is WAITING or DOWNLOADING, the finish notice is shown if every task
        // succeeded; otherwise the live notice is stopped. Nothing happens here while notices are
        // disallowed.
        if (notificationAllowed && tasks.none { it.state == State.WAITING || it.state == State.DOWNLOADING }) {
            if (tasks.all { it.state == State.SUCCESS }) {
                showFinish(SDKConfig.instance.activity, finishTitle, finishContent)
            } else {
                stop(SDKConfig.instance.activity)
            }
        }
        // The slot freed by this task goes to the next WAITING task.
        schedule()
    }

    private fun over(task: OverEntity, code: Int, message: String, time: Long) {
        if (code == 0) {
            // On success, the total becomes the bytes actually received, so the overall progress
            // sums stay consistent.
            task.totalFileSize = task.tmpFileSize
            task.progress = 1f
        }
        task.errorCode = code
        task.errorMessage = message
        task.downloadTime = time
        // Speed is in bytes per second: 2,000,000 bytes in 4000 ms gives 500,000. A time of 0
        // falls back to the raw byte count.
        task.speed = if (time > 0) task.tmpFileSize * 1000 / time else task.tmpFileSize
        setState(task, if (code == 0) State.SUCCESS else State.FAILED)
        callNotifyResult(NotifyFunction.OVER, task)
        // Once a task succeeds, save() drops it from the persisted list.
        save()
    }

    private fun setState(task: OverEntity, state: Int) {
        task.state = state
        // A snapshot of the task's fields is sent to the game as STATE_CHANGE on the UI thread.
        callNotifyResult(NotifyFunction.STATE_CHANGE, StateChangeEntity().apply {
            this.state = state
            identifier = task.identifier
            url = task.url
            path = task.path
            errorCode = task.errorCode
            errorMessage = task.errorMessage
        }.toMap())
    }

    /**
     * The progress of all tasks together, at most every 500 ms unless now is set; also shown in
     * the LiveService notice when notices are allowed.
     */
    @Synchronized
    private fun notifyAllProgress(now: Boolean) {
        val time = System.currentTimeMillis()
        // Reports closer than 500 ms apart are skipped unless now is true.
        if (!now && time - progressTime < 500) return
        progressTime = time
        // The sums cover every task, including finished ones. For example, totals of 100 and 300
        // with 100 and 150 bytes done give 250/400 = 0.625.
        val total = tasks.sumOf { it.totalFileSize }
        val done = tasks.sumOf { it.tmpFileSize }
        val progress = if (total > 0) done.toDouble() / total else 0.0
        callNotifyResult(NotifyFunction.ALL_PROGRESS, mapOf("progress" to progress, "tmpFileSize" to done, "totalFileSize" to total))
        if (notificationAllowed) {
            updateServiceProgress(SDKConfig.instance.activity, notificationTitle, notificationContent, progress)
        }
    }

    private fun save() {
        // SUCCESS tasks are left out, so they are gone after the next init().
        PreferenceTools.saveString(SDKConfig.instance.activity, TASKS_KEY, GsonUtils.toString(tasks.filter { it.state != State.SUCCESS }))
    }

    private fun isCellular(): Boolean {
        val manager = SDKConfig.instance.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, null never equals TYPE_MOBILE, so this returns false and tasks
        // may be scheduled.
        return manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
    }
    //endregion

    //region 工具方法
    private fun runOnUiThread(unit: ()->Unit) {
        SDKConfig.instance.activity.runOnUiThread(Runnable { unit() })
    }

    /**
     * Every callback is posted to the UI thread with ret 0 and an empty msg.
     */
    fun callNotifyResult(funcName: String, data: Any? = null) {
        SDKConfig.instance.activity.runOnUiThread(Runnable {
            FrameworkHandler.instance.callback(funcName, getResultJson(0,"",data))
        })
    }

    private fun getResultJson(code:Int, msg:String, data: Any? = null):String {
        val resultMap = HashMap<String, Any?>()
        resultMap["ret"] = code
        resultMap["msg"] = msg
        // The "data" key is left out entirely when data is null.
        if (null != data) {
            resultMap["data"] = data
        }
        return GsonUtils.toString(resultMap)
    }
    //endregion
}
