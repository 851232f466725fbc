/*
 * Runs a foreground service that keeps one ongoing download notification alive and, on request,
 * posts a separate completion notice that the user can dismiss. onCreate creates the channel, then
 * the tap-to-open intent, then the foreground notification, in that order. After that, each start
 * command carries a STATE extra naming an Action, and onStartCommand routes it to start, update or
 * the finish path. The two lazy builders are created once and reused, so every later notification
 * is built from the same mutable builder state.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.constants.DownloadConst.Key.NOTIFICATION_CONTENT
import com.torvinor.module.download.constants.DownloadConst.Key.NOTIFICATION_PROGRESS
import com.torvinor.module.download.constants.DownloadConst.Key.NOTIFICATION_TITLE
import com.torvinor.module.download.utils.getLauncherActivity
import com.landaRen.support.utils.ApplicationUtils

class LiveService : Service() {

    /**
     * Tap target for both builders. It must be set before either lazy builder is first read,
     * because each builder captures the value current at that moment.
     */
    private var openIntent: PendingIntent? = null

    /**
     * Builder for the ongoing notification under NOTICE_ID, shared by the foreground, start and
     * update paths. Fields set by one call, such as the progress bar, stay on it until another
     * call overwrites them.
     */
    private val build by lazy {
        NotificationCompat.Builder(this, getChannel()).apply {
            setSmallIcon(applicationInfo.icon)
            setOngoing(true)
            setAutoCancel(false)
            setShowWhen(false)
            priority = NotificationCompat.PRIORITY_DEFAULT
            setChannelId(getChannel())
            setContentIntent(openIntent)
        }
    }
    /**
     * A separate builder for the completion notice, so that its non-ongoing, auto-cancel settings
     * never carry over into the foreground notification.
     */
    private val finishBuild by lazy {
        NotificationCompat.Builder(this, getChannel()).apply {
            setSmallIcon(applicationInfo.icon)
            setOngoing(true)
            setAutoCancel(false)
            setShowWhen(false)
            priority = NotificationCompat.PRIORITY_DEFAULT
            setChannelId(getChannel())
            setContentIntent(openIntent)
        }
    }

    companion object {
        const val STATE = "state"
        /**
         * Distinct IDs keep the completion notice from replacing the foreground notification.
         */
        const val NOTICE_ID = 2
        const val FINISH_ID = 3
    }

    override fun onCreate() {
        super.onCreate()
        // Order matters here. On Android O and later the channel must exist before anything is
        // posted, and initPendingIntent must run before initForwardNotification first touches
        // build.
        initChannel()
        initPendingIntent()
        initForwardNotification()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ComboLog.d("onstart command:${intent?.getSerializableExtra(STATE)}")
        // A sticky restart can deliver a null intent. In that case the service only keeps its
        // foreground notification.
        intent ?: return Service.START_STICKY

        when (intent.getSerializableExtra(STATE)) {
            Action.START_LIVE -> {
                start(
                    intent.getStringExtra(NOTIFICATION_TITLE),
                    intent.getStringExtra(NOTIFICATION_CONTENT)
                )
            }
            Action.UPDATE_PROGRESS -> {
                update(
                    intent.getStringExtra(NOTIFICATION_TITLE),
                    intent.getStringExtra(NOTIFICATION_CONTENT),
                    intent.getDoubleExtra(NOTIFICATION_PROGRESS, 0.0)
                )
            }
            Action.FINISH -> {
                // stopSelf is requested first, then the completion notice is posted under its own
                // ID, which is not bound to the foreground service.
                stopSelf()
                showFinishNotification(
                    intent.getStringExtra(NOTIFICATION_TITLE),
                    intent.getStringExtra(NOTIFICATION_CONTENT)
                )
            }
        }
        return Service.START_STICKY
    }

    private fun initForwardNotification() {
        // Makes the service foreground at creation, which meets the requirement for starts made
        // through startForegroundService. The text is the app name plus a string fetched via
        // getString.
        startForeground(
            NOTICE_ID, build
                .setContentTitle(ApplicationUtils.getApplicationName(this@LiveService))
                .setContentText(getString("combo_download_downloading"))
                .build()
        )
    }

    private fun report() {
    }

    private fun initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                getChannel(), "download live", NotificationManager.IMPORTANCE_DEFAULT
            )
            // A null sound keeps the channel silent, so frequent progress updates make no noise.
            notificationChannel.setSound(null, null)
            val notificationManager =
                getSystemService(NotificationManager::class.java) as NotificationManager
            notificationManager.createNotificationChannel(
                notificationChannel
            )

        }

    }

    private fun initPendingIntent() {
        val intent = Intent(this, getLauncherActivity(this))
        // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings back an existing launcher
        // activity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        openIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getNotifyManager(): NotificationManagerCompat {
        return NotificationManagerCompat.from(this)
    }

    private fun update(title: String?, content: String?, progress: Double?) {
        // progress is a fraction scaled onto a bar with a maximum of 100, so 0.42 becomes 42. When
        // the extra is missing, onStartCommand passes 0.0, which gives an empty bar.
        val notification = build.setContentTitle(title)
            .setContentText(content)
            .setProgress(100, (progress!! * 100).toInt(), false)
            .build()
        getNotifyManager().notify(NOTICE_ID, notification)
    }

    private fun showFinishNotification(title: String?, content: String?) {
        getNotifyManager().notify(
            FINISH_ID, buildFinishNotification(title, content)
        )
    }

    private fun buildFinishNotification(title: String?, content: String?): Notification {
        // Overrides the shared defaults so the user can swipe the notice away, and tapping it
        // removes it.
        return finishBuild.setContentTitle(title)
            .setContentText(content)
            .setOngoing(false)
            .setAutoCancel(true)
            .setChannelId(getChannel())
            .build()
    }

    private fun start(title: String?, content: String?) {
        ComboLog.d("service start")
        // Reposts under NOTICE_ID, which replaces the text of the current foreground notification.
        val notification = build.setContentTitle(title)
            .setContentText(content)
            .build()
        getNotifyManager().notify(NOTICE_ID, notification)
    }

    private fun getString(key: String): String {
        // Asks the framework module call for the text and falls back to an empty string when the
        // call returns null.
        return FrameworkHandler.instance.moduleCallReturn("login", "get_string", key) ?: ""
    }

    private fun getChannel(): String {
        return "download_live"
    }

}
