/*
 * Queues analytics events from a singleton onto a background thread, which wraps each event in an
 * upload payload and saves it to a local database. It also restarts a timer handler when that
 * handler is idle. init must run before report or reportV2, because it creates the work handler
 * they post to. Each report call filters by openType, copies its arguments into a ReportEntity and
 * sends it as a SAVE message. The work thread builds CommonInfo, ExtraInfo and EventInfo, stores
 * them as JSON in a DbEntityV2 and saves it. The work handler and the timer share one looper, so
 * their messages run on one thread in queue order.
 */
package com.landaRen.sdk.analysis

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.landaRen.sdk.analysis.internal.AnalysisLog
import com.landaRen.sdk.analysis.internal.CommonInfo
import com.landaRen.sdk.analysis.internal.DbEntityV2
import com.landaRen.sdk.analysis.internal.DbManagerV2
import com.landaRen.sdk.analysis.internal.EventInfo
import com.landaRen.sdk.analysis.internal.ExtraInfo
import com.landaRen.sdk.analysis.internal.H
import com.landaRen.sdk.analysis.internal.ReportEntity
import com.landaRen.sdk.analysis.internal.TimerHandler
import com.landaRen.sdk.analysis.internal.UploadContent
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import java.util.UUID

/**
 * The singleton keeps the Context passed to init for the life of the process, which is what this
 * lint check flags.
 */
@SuppressLint("StaticFieldLeak")
class AnalysisSDK private constructor() {
    /**
     * Created once by the private init on the work thread's looper; the save path starts it again
     * when it reports that it is not running.
     */
    private var mTimerHandler: TimerHandler? = null

    companion object {
        /**
         * Message code that the work handler's callback acts on; any other code is ignored.
         */
        const val SAVE = 1
        /**
         * openType levels used by needReport: TYPE_INFO lets every action through, TYPE_WARNING
         * lets only "warning" and "error" through, and TYPE_ERROR lets only "error" through.
         */
        const val TYPE_INFO = 1
        const val TYPE_ERROR = 2
        const val TYPE_WARNING = 3
        const val ERROR = "error"
        const val WARNING = "warning"
        /**
         * The holder object is initialized on first access, so the single instance is built lazily
         * and only once.
         */
        val instance: AnalysisSDK = AnalysisHolder.holder
    }

    /**
     * Set only by the first init call that finds it null; later calls keep the earlier context.
     */
    var context: Context? = null
    /**
     * null, or any value other than the three TYPE_ constants, makes needReport accept every
     * action.
     */
    var openType: Int? = null
    var log: Boolean = false

    object AnalysisHolder {
        val holder = AnalysisSDK()
    }

    /**
     * @param context 上下文
     * @param log 是否开启log
     */
    fun init(context: Context?, log: Boolean) {
        // Passing false does not turn any level off; it only skips openAll, so AnalysisLog keeps
        // whatever flags it already has.
        this.log = log
        if (log) AnalysisLog.openAll()

        if (this.context == null) {
            this.context = context
        }
        // The database manager receives this call's context every time, even when this.context
        // kept an earlier one.
        DbManagerV2.getInstance().init(context)
        init()
    }

    /**
     * 初始化工作handler与定时器
     */
    private fun init() {
        // This guard keeps repeated init calls from starting another work thread.
        if (mWorkHandler != null) return
        var thread = HandlerThread("analysisWorkThread")
        thread.start()
        var looper = thread.looper
        // The callback returns true, so the message counts as handled whether or not it was saved.
        mWorkHandler = Handler(looper) {
            if (it.what == AnalysisSDK.SAVE && it.obj is ReportEntity) {
                val reportEntity = it.obj as ReportEntity
                AnalysisLog.d("save db now : $reportEntity")
                // One timestamp feeds both eventInfo.time and the row's eventTime, so the two
                // always match.
                val nowTime = System.currentTimeMillis()

                val uploadContent = UploadContent()
                val commonInfo = CommonInfo()
                commonInfo.platform = "android"
                commonInfo.userId = reportEntity.openId ?: ""
                commonInfo.systemVersion = DeviceUtils.getSystemVersion()
                commonInfo.deviceId =
                    reportEntity.deviceId ?: DeviceUtils.getDeviceID(context)
                commonInfo.appVersion = reportEntity.channelVersion ?: "0.0.0"
                // For example, channelId 5 becomes "5" and null becomes "0".
                commonInfo.pkgChannel = reportEntity.channelId?.toString() ?: "0"

                val extra = ExtraInfo()
                extra.appid = reportEntity.appId ?: "0"
                extra.comboVersion = reportEntity.comboVersion ?: "0.0.0"
                extra.clientMerchant = Build.BRAND
                commonInfo.extraInfo = extra
                uploadContent.commonInfo = commonInfo

                val eventInfo = EventInfo()
                eventInfo.time = nowTime.toString()
                eventInfo.moduleName = reportEntity.action ?: "no action"
                eventInfo.extra_info = reportEntity.eventInfoExtra
                uploadContent.eventInfo = eventInfo

                val dbEntityV2 = DbEntityV2()
                //消息ID = 设备ID + UUID
                dbEntityV2.msgId =
                    commonInfo.deviceId + "_" + UUID.randomUUID().toString()
                dbEntityV2.eventTime = nowTime.toString()
                dbEntityV2.uploadContent = GsonUtils.toString(uploadContent)
                //上报至本地数据库
                DbManagerV2.getInstance().save(dbEntityV2)
                //如果队列没有上报任务, 则启动延时任务
                if (mTimerHandler == null || mTimerHandler?.isRunning() == false) {
                    AnalysisLog.d("不包含上报的消息")
                    mTimerHandler?.start()
                }
            }
            return@Handler true
        }

        // Built on the same looper as the work handler and started at once, so the timer runs
        // before any event is saved.
        if (mTimerHandler == null) {
            mTimerHandler = TimerHandler(thread.looper)
            mTimerHandler?.start()
        }
    }

    /**
     * @param action   上报的行为标识
     * @param appId    当前游戏的appId
     * @param comboVersion
     * @param channelId
     * @param channelVersion
     * @param deviceId
     * @param openId   openId
     * @param eventInfoExtra  eventInfo中的扩展字段
     *
     * @see UploadContent UploadContent 参考
     */
    fun report(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, String>? = null,
    ) {
        // Filtering runs on the caller's thread, so a rejected action never builds an entity or
        // touches the queue.
        if (!needReport(action)) {
            AnalysisLog.d("the open type is $openType and the action is $action,it need not report!")
            return
        }
        val entity = ReportEntity()
        entity.appId = appId
        entity.channelId = channelId
        entity.comboVersion = comboVersion
        entity.action = action
        entity.openId = openId
        entity.channelVersion = channelVersion
        entity.deviceId = deviceId
        entity.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(entity.toString())
        // sendToTarget only queues the message; the database save happens later on the work
        // thread, after report has returned.
        Message.obtain(mWorkHandler, SAVE, entity).sendToTarget()
    }

    /**
     * Same steps as report; only eventInfoExtra differs, and its values may be any type rather
     * than strings.
     */
    fun reportV2(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, Any>? = null,
    ) {
        if (!needReport(action)) {
            AnalysisLog.d("the open type is $openType and the action is $action,it need not report!")
            return
        }
        val entity = ReportEntity()
        entity.appId = appId
        entity.channelId = channelId
        entity.comboVersion = comboVersion
        entity.action = action
        entity.openId = openId
        entity.channelVersion = channelVersion
        entity.deviceId = deviceId
        entity.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(entity.toString())
        Message.obtain(mWorkHandler, SAVE, entity).sendToTarget()
    }

    /**
     * 设置环境
     */
    fun setEnv(env: String?) {
        H.setEnv(env)
    }

    /**
     * 版本
     */
    fun getVersion(): String {
        return "1.0.3"
    }

    /**
     * 判断该行为是否需要上报
     */
    private fun needReport(action: String?): Boolean {
        // For example, with openType 3 (TYPE_WARNING) the action "error" passes and "info" is
        // dropped; a null action passes only under TYPE_INFO or an unrecognized openType.
        return when (openType) {
            TYPE_INFO -> true
            TYPE_WARNING -> {
                when (action) {
                    WARNING,
                    ERROR,
                    -> true
                    else -> false
                }
            }
            TYPE_ERROR -> {
                when (action) {
                    ERROR -> true
                    else -> false
                }
            }
            else -> {
                true
            }
        }
    }

    /**
     * Assigned only by the private init, which returns early once it is set.
     */
    private var mWorkHandler: Handler?= null
}
