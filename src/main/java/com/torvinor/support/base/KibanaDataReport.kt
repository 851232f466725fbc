/*
 * Buffers log events in a local SQLite table and uploads them in batches from one background
 * handler thread. report() wraps the caller's map in a KibanaEntity and posts a save message, and
 * the handler thread writes the row, trimming the oldest rows when the table is full. A
 * self-repeating report message reads up to BATCH_NUM_LIMIT rows, posts them as one JSON body and
 * deletes them only when the reply has retcode 0. The database is opened in init(context), which
 * also sends the first report message that starts the repeating upload chain.
 */
package com.torvinor.support.base

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

// 应用上下文，在 KibanaDataReport.init 中赋值
lateinit var applicationContext: Context

/**
 *@Description     kibana日志打点上报类
 */
class KibanaDataReport private constructor() {

    /**
     * TIME_INTERVAL is the delay in milliseconds between upload attempts, BATCH_NUM_LIMIT caps the
     * rows sent per upload, and WHAT_SAVE and WHAT_REPORT are the message codes the handler
     * callback switches on.
     */
    companion object {
        val instance = KibanaHolder.holder

        const val THREAD_NAME = "kibana_report"
        const val TIME_INTERVAL = 10000L
        const val HTTP_PATH = "common/h5log/log/batch?topic=plat_explog_sdk"
        const val DB_NAME = "mihoyo_kibana"
        const val DB_VERSION = 1
        const val BATCH_NUM_LIMIT = 20
        const val WHAT_SAVE = 1
        const val WHAT_REPORT = 2
    }

    lateinit var kibanaHandler: Handler

    lateinit var dbUtils: DbUtils

    /**
     * A dedicated looper thread handles one message at a time, so database writes, reads and the
     * blocking HTTP post all run off the caller's thread and never overlap one another.
     */
    init {
        val kibanaThread = HandlerThread(THREAD_NAME)
        kibanaThread.start()
        kibanaHandler = Handler(kibanaThread.looper, Handler.Callback { msg ->
            when (msg.what) {
                WHAT_SAVE -> {
                    // A message whose obj is not a KibanaEntity is dropped without saving.
                    val entity = msg.obj
                    if (entity is KibanaEntity)
                        saveData(entity)
                }
                WHAT_REPORT -> {
                    if (hasData()) {
                        val data = arrayListOf<Any>()
                        val kibanas = queryNewestData()
                        // Null rows and rows with null data are skipped. A row whose JSON fails to
                        // parse is logged and left out of the body, but it stays in kibanas and is
                        // deleted with the batch on success.
                        kibanas?.forEach { kibana ->
                            if (kibana != null) {
                                val singleJson = kibana.data
                                if (singleJson != null) {
                                    try {
                                        val singleData: Map<*, *> = GsonUtils.toMaps<Any>(singleJson)
                                        data.add(singleData)
                                    } catch (e: JSONException) {
                                        LogUtils.w("report find single data error", e)
                                    }
                                }
                            }
                        }
                        val postBody = HashMap<String, Any>()
                        postBody["data"] = data
                        // postSync blocks this thread until the reply arrives, so save messages
                        // sent meanwhile wait in the queue.
                        val result = OkhttpHelper.postSync(url, postBody, null)
                        try {
                            val json = JSONObject(result)
                            // optInt yields 0 when retcode is absent, so such a reply also deletes
                            // the batch; a reply that is not JSON throws, and the rows stay for
                            // the next attempt.
                            if (json.optInt("retcode") == 0) {
                                delete(kibanas)
                            }
                        } catch (e: JSONException) {
                            LogUtils.w("parse http result error", e)
                        }
                    }
                    // Rescheduled whether or not there was data or the upload worked, so polling
                    // repeats every 10000 ms for as long as the thread lives.
                    kibanaHandler.sendMessageDelayed(Message.obtain(kibanaHandler, WHAT_REPORT, null), TIME_INTERVAL)
                }
            }
            // Returning true marks the message as handled, so the Handler does not go on to call
            // handleMessage.
            return@Callback true
        })
    }

    object KibanaHolder {
        val holder = KibanaDataReport()
    }

    /**
     * Recomputed on every read, so a change in the H checks affects the next upload; the first
     * matching branch wins.
     */
    private val url: String
        get() {
            val url: String
            when {
                H.isDev() -> {
                    url = "https://devapi.report-sdk.example/" + HTTP_PATH
                }
                !H.isOS() -> {
                    url = "https://api.report-sdk.example/" + HTTP_PATH
                }
                else -> {
                    url = "https://api-os.report-sdk.example/" + HTTP_PATH
                }
            }
            return url
        }

    /**
     * 必须在应用启动时调用
     */
    fun init(context: Context) {
        applicationContext = context.applicationContext
        dbUtils = DbUtils.create(context, DB_NAME, DB_VERSION, DbUtils.DbUpgradeListener { db, oldVersion, newVersion -> })
        // Starts the report chain; each handled WHAT_REPORT then queues the next one.
        Message.obtain(kibanaHandler, WHAT_REPORT, null).sendToTarget()
    }

    /**
     * Uploads what is stored now, for the environment just set, and goes on every TIME_INTERVAL.
     */
    fun start() {
        // Clearing pending WHAT_REPORT messages first keeps a single chain; without it every call
        // would add another self-repeating loop.
        kibanaHandler.removeMessages(WHAT_REPORT)
        kibanaHandler.sendEmptyMessage(WHAT_REPORT)
    }

    fun report(data: Map<String, Any>?) {
        // The entity is built on the caller's thread, so the fields of SingleDataEntity such as
        // the time are taken at call time, not when the row is saved.
        val entity = KibanaEntity()
        entity.data = SingleDataEntity().toJson(data)
        kibanaHandler.sendMessage(Message.obtain(kibanaHandler, WHAT_SAVE, entity))
    }

    private fun hasData(): Boolean {
        var hasData = false
        // Every database method here locks the same instance, so their calls never interleave.
        synchronized(this@KibanaDataReport) {
            try {
                if (dbUtils.count(KibanaEntity::class.java) != 0L)
                    hasData = true
            } catch (e: DbException) {
                // On a failed count the method returns false, and the report step skips the upload
                // but still reschedules.
                LogUtils.w("has data exception", e)
            }

        }
        return hasData
    }

    private fun saveData(entity: KibanaEntity) {
        synchronized(this@KibanaDataReport) {
            try {
                //数据达到1000条时，先删除300条数据
                if (dbUtils.count(KibanaEntity::class.java) >= 1000) {
                    val oldest = dbUtils.findAll(Selector.from(KibanaEntity::class.java).orderBy("id").limit(300))
                    dbUtils.deleteAll(oldest)
                }
                dbUtils.saveOrUpdate(entity)
            } catch (e: DbException) {
                LogUtils.w("save data exception", e)
            }

        }
    }

    private fun queryNewestData(): List<KibanaEntity?>? {
        var kibanas: List<KibanaEntity?>? = null
        synchronized(this@KibanaDataReport) {
            try {
                // At most BATCH_NUM_LIMIT (20) rows per upload; the result stays null if the query
                // throws.
                kibanas = dbUtils.findAll(Selector.from(KibanaEntity::class.java).orderBy("id", true).limit(BATCH_NUM_LIMIT))
            } catch (e: DbException) {
                LogUtils.w("query newest data exception", e)
            }

        }
        return kibanas
    }

    /**
     * Deletes exactly the rows fetched for the batch, so rows saved while the post was running are
     * kept.
     */
    private fun delete(entities: List<KibanaEntity?>?) {
        synchronized(this@KibanaDataReport) {
            try {
                dbUtils.deleteAll(entities)
            } catch (e: DbException) {
                LogUtils.w("del data exception", e)
            }

        }
    }
}
