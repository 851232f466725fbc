/*
 * One shared instance drives the beats with a main-looper Handler and the running flag. start
 * posts the first beat, each beat asks the platform adapter for extra data, send posts a signed
 * request, and the answer schedules the next beat. stop clears the flag and the pending beat, and
 * answers still on their way then see the flag and go no further.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.Looper
import com.torvinor.framework.base.H
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.CallbackManager
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.PlatformSimpleCallback
import com.torvinor.module.platform.constants.PlatformConst
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

/**
 * 防沉迷监控: while a user whose login asked for heartbeats plays a role, one beat a minute goes to
 * the server, which counts the play time. When it answers stop, the session ends and the game
 * hears login_notify_logout.
 */
class AntiIndulgenceManager private constructor() {

    /**
     * Main looper, so every beat runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val beat = Runnable { check() }
    private var running = false

    fun init() {
        // Only resets; nothing beats until start.
        stop()
    }

    fun start() {
        val userData = SDKData.instance.userData ?: return
        val gameData = SDKData.instance.gameData
        // A server and a role must both be set; a user whose heartBeat is false or null never
        // starts.
        if (userData.heartBeat != true || StringUtils.isEmpty(gameData.serverId, gameData.roleId)) {
            return
        }
        running = true
        // Removing first keeps at most one beat pending, so a second start does not double the
        // rate.
        handler.removeCallbacks(beat)
        handler.post(beat)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(beat)
    }

    /**
     * Back from the background: goes on while the session still asks for it.
     */
    fun restart() {
        start()
    }

    private fun check() {
        // With no adapter the beat still goes out, just without ai_data.
        val temp = PlatformModule.instance.mTemp ?: return send(null)
        temp.getAiData(object : PlatformSimpleCallback<Map<String, Any>, Any?> {
            override fun onSuccess(data: Map<String, Any>?) {
                send(data)
            }
        })
    }

    private fun send(aiData: Map<String, Any>?) {
        val userData = SDKData.instance.userData ?: return
        val params = hashMapOf<String, Any?>(
            "app_id" to InfoModuleHandler.instance.appId,
            "channel_id" to InfoModuleHandler.instance.channelId,
            "open_id" to userData.openId,
            "combo_token" to userData.token,
            "region" to SDKData.instance.gameData.serverId,
            "uid" to SDKData.instance.gameData.roleId,
            "device" to InfoModuleHandler.instance.deviceId
        )
        // The adapter's map travels as one JSON string under ai_data, so it is part of the signed
        // text.
        aiData?.let { params["ai_data"] = GsonUtils.toString(it) }
        // Signed after every other entry is in, so the signature covers them all but not itself; a
        // null value such as a missing openId is signed as empty.
        params["sign"] = Tools.signNew(params, InfoModuleHandler.instance.appKey)
        OkhttpHelper.post(H.base + "combo/granter/api/heartBeat", params, object :
            SimpleCallback<PlatformApiServer.AntiIndulgenceEntity?>() {
            override fun onUiSuccess(entity: PlatformApiServer.AntiIndulgenceEntity?) {
                // An answer that comes after stop() is dropped.
                if (!running) {
                    return
                }
                if (entity?.isStop == true) {
                    // No next beat is posted after a stop answer, so the loop ends here until
                    // start runs again, though running stays true.
                    CallbackManager.instance.callNotifyResult(PlatformConst.FuncName.NOTIFY_LOGOUT, 0, "play time is up")
                } else {
                    handler.removeCallbacks(beat)
                    // INTERVAL counts from the answer, so beats are one minute plus the request
                    // time apart.
                    handler.postDelayed(beat, INTERVAL)
                }
            }

            override fun onUiFailure(code: Int, msg: String?) {
                ComboLog.w("anti-indulgence check failed,code:$code msg:$msg")
                if (running) {
                    handler.removeCallbacks(beat)
                    // A failed request is retried at the same one-minute pace while the monitor
                    // runs.
                    handler.postDelayed(beat, INTERVAL)
                }
            }
        })
    }

    private object Holder {
        val holder = AntiIndulgenceManager()
    }

    companion object {
        const val INTERVAL = 60_000L
        val instance: AntiIndulgenceManager = Holder.holder
    }
}
