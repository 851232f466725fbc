/*
 * Connects the host SDK's module interface to `NoticeHandler` and `NoticePicHandler` through a
 * single lazily created instance. `moduleCall` reacts to events from other modules, such as
 * level-up, logout and entering the game, while `invoke` and `invokeReturn` serve callers by
 * function name and ignore unknown names. The app lifecycle drives the shared state. Going to the
 * background stops the local server and hides, without dismissing, every cached dialog marked
 * true. Resuming schedules `reshow` for those same dialogs, and coming forward starts the server
 * again. Most other lifecycle hooks do nothing.
 */
package com.torvinor.module.notice

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.localhttp.LocalHttpManager

/**
 * The constructor is private; the single instance comes from `instance`.
 */
class NoticeModule private constructor() : BaseModule() {
    override fun appOnCreate(app: Application) {

    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        // level_up clears through clearAuthKey, while logout empties the whole cached auth key
        // map. enter_game asks for a login-time notice and prefetches pop images.
        when (funcName) {
            "level_up" -> {
                //等级提升则清理缓存authkey
                NoticeHandler.instance.clearAuthKey()
            }
            "logout" -> {
                //登出则清理缓存authkey
                NoticeHandler.instance.cacheAuthKeyMap.clear()
            }
            "enter_game" -> {
                //进入游戏
                NoticeHandler.instance.hasPopNotice()
                // The download is started with an empty completion callback.
                NoticePicHandler.instance.downloadPic { }
            }
            "set_game_config" -> {
                NoticeHandler.instance.setGameConfig(params)
            }
            "set_server_id" -> {
                NoticeHandler.instance.setServerId()
            }
            "set_urls" -> {
                NoticeHandler.instance.initUrl(params)
            }
        }
    }

    override fun init() {
        // This needs `SDKConfig.instance.activity` to be set before `init` runs.
        LocalHttpManager.instance.init(SDKConfig.instance.activity.applicationContext)
    }

    override fun onAppBackground() {
        super.onAppBackground()
        ComboLog.d("onAppBackground")
        //app 进入后台
        //停止服务
        NoticeHandler.instance.stopServer()
        // `hide` keeps each window attached, so the dialog is not detached, stays in the cache,
        // and can be reshown in `onResume`.
        for (entry in NoticeHandler.instance.dialogCache) {
            ComboLog.d("onAppBackground:${entry.key.isShowing}, ${entry.value}")
            if (entry.value) {
                ComboLog.d("dialog hide:${entry.key}")
                entry.key.hide()
            }
        }
        NoticePicHandler.instance.onAppBackground()
    }

    override fun onAppForward() {
        super.onAppForward()
        ComboLog.d("onAppForward")
        //启动服务
        NoticeHandler.instance.startServer()
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke : funcName-->$funcName , params-->$params")
        when (funcName) {
            "notice_show_notice" -> {
                NoticeHandler.instance.open()
            }
            "notice_show_pop_image" -> {
                NoticePicHandler.instance.showPopImage()
            }
            "notice_start_service" -> {
                // Passes `true`, unlike the no-argument call made in `onAppForward`.
                NoticeHandler.instance.startServer(true)
            }
            "notice_set_notice_url" -> {
                //自定义公告url
                NoticeHandler.instance.initUrl(params, false)
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        // Returns an empty string for every function name.
        return ""
    }

    override fun attachBaseContext(context: Context, params: String?) {
        NoticeHandler.instance.attachBaseContext(context)
    }


    override fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invokeReturn : funcName-->$funcName , params-->$params")
        when (funcName) {
            "notice_show_pop_notice" -> {
                // The result is converted to a string; all other names return an empty string.
                return NoticeHandler.instance.showPopNotice().toString()
            }
        }
        return ""
    }

    companion object {


        /**
         * The holder object is initialized on first access, so the module is created only when
         * `instance` is first read.
         */
        val instance = WebViewHolder.holder
    }

    private object WebViewHolder {
        val holder = NoticeModule()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onBackPressed() {
    }

    override fun onRestart() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onStart() {
    }

    override fun setDevParams(params: String) {

    }

    override fun onResume() {
        for (entry in NoticeHandler.instance.dialogCache) {
            ComboLog.d("onResume:${entry.key}, ${entry.key.isShowing}, ${entry.value}")
            if (entry.value) {
                ComboLog.d("dialog show")
                // Posting to the main handler runs `reshow` on the main thread after this loop
                // finishes.
                NoticeHandler.instance.mMainHandler.post { entry.key.reshow() }
            }
        }
        NoticePicHandler.instance.onResume()
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
        NoticeHandler.instance.stopServer()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
