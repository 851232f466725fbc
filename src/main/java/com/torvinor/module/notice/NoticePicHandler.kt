/*
 * Fetches the alert pictures for the current game and shows them as a queue of NoticePicDialogs,
 * one at a time. downloadPic fills dialogs, then showPopImage shows the head. Each close with true
 * removes the head and shows the next, until an empty queue sends notice_pic_close. Each dialog
 * shown with report true calls consumeAlertPic with its id. Both requests first ask NoticeHandler
 * for an auth key and send nothing if that does not return SUCCESS.
 */
package com.torvinor.module.notice

import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.module.notice.entity.PicRootEntity
import com.torvinor.support.base.H
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback

class NoticePicHandler private constructor() {
    companion object {
        /**
         * Built on first access through the nested holder object.
         */
        val instance = PicHolder.holder
    }
    object PicHolder {
         val holder = NoticePicHandler()
    }

    /**
     * Queue of pictures waiting to be shown; index 0 is the one on screen. Each successful
     * download rebuilds it.
     */
    var dialogs: MutableList<NoticePicDialog> = mutableListOf()

    /**
     * callback runs after the request succeeds or fails, but not when getting the auth key fails.
     */
    fun downloadPic(callback: () -> Unit) {
        NoticeHandler.instance.getAuthKey { i, getAuthKeyEntity ->
            if (i == NoticeHandler.SUCCESS) {
                // Auth values may be null when the key entity or its fields are missing.
                val params = hashMapOf(
                    "game" to NoticeHandler.instance.game,
                    "game_biz" to InfoModuleHandler.instance.gameBiz,
                    "region" to FrameworkHandler.instance.moduleCallReturn("login", "get_region"),
                    "platform" to "android",
                    "bundle_id" to SDKConfig.instance.activity.applicationInfo.packageName,
                    "lang" to InfoModuleHandler.instance.language,
                    "authkey" to getAuthKeyEntity?.authKey,
                    "authkey_ver" to getAuthKeyEntity?.authKeyVer?.toString(),
                    "sign_type" to getAuthKeyEntity?.signType?.toString()
                )
                OkhttpHelper.get(
                    NoticeH.getUrl() + "common/announcement/api/getAlertPic",
                    params,
                    H.getHeader(),
                    object : SimpleCallback<PicRootEntity>() {
                        override fun onUiFailure(code: Int, msg: String?) {
                            ComboLog.w("get notice pic error $code , $msg")
                            callback.invoke()
                        }

                        override fun onUiSuccess(data: PicRootEntity?) {
                            // Old dialogs are only dropped from the list, not dismissed.
                            dialogs.clear()
                            data?.list?.forEach {
                                // Entries whose img is null or empty get no dialog.
                                if (!TextUtils.isEmpty(it.img)) {
                                    val entity = NoticePicDialog(
                                        SDKConfig.instance.activity,
                                        it.img,
                                        it.url,
                                        it.id,
                                        { result, dialog ->
                                            if (!result) {
                                                dialogs.remove(dialog)
                                            }
                                        })
                                    dialogs.add(entity)
                                }
                            }
                            callback.invoke()
                        }
                    })
            }
        }
    }

    /**
     * With nothing queued, the caller is told right away that the pictures are closed.
     */
    fun showPopImage() {
        if (dialogs.isNotEmpty()) {
            showNextImage()
        } else {
            NoticeHandler.instance.callNotify("notice_notify_uniwebview", "uniwebview://notice_pic_close")
        }
    }

    /**
     * The result is only logged; a failure is neither retried nor shown to the user.
     */
    fun consumeAlertPic(id: Int) {
        NoticeHandler.instance.getAuthKey { i, getAuthKeyEntity ->
            if (i == NoticeHandler.SUCCESS) {
                val params = hashMapOf(
                    "game" to NoticeHandler.instance.game,
                    "game_biz" to InfoModuleHandler.instance.gameBiz,
                    "region" to FrameworkHandler.instance.moduleCallReturn("login", "get_region"),
                    "platform" to "android",
                    "bundle_id" to SDKConfig.instance.activity.applicationInfo.packageName,
                    "lang" to InfoModuleHandler.instance.language,
                    "pic_id" to id.toString(),
                    "authkey" to getAuthKeyEntity?.authKey,
                    "authkey_ver" to getAuthKeyEntity?.authKeyVer?.toString(),
                    "sign_type" to getAuthKeyEntity?.signType?.toString()
                )
                OkhttpHelper.get(
                    NoticeH.getUrl() + "common/announcement/api/consumeAlertPic",
                    params,
                    H.getHeader(),
                    object : SimpleCallback<Any>() {
                        override fun onUiFailure(code: Int, msg: String?) {
                            ComboLog.w("get notice pic error $code , $msg")
                        }

                        override fun onUiSuccess(data: Any?) {
                            ComboLog.i("consume id $id success")
                        }
                    })
            }
        }
    }

    /**
     * The pictures onAppBackground hid. A hidden dialog no longer counts as showing, so onResume
     * finds them here.
     */
    private val hidden = mutableListOf<NoticePicDialog>()

    /**
     * Hides each showing dialog and remembers it, since a hidden dialog reports isShowing as
     * false.
     */
    fun onAppBackground() {
        dialogs.forEach {
            if (it.isShowing) {
                ComboLog.d("hide:$it")
                hidden.add(it)
                it.hide()
            }
        }
    }

    /**
     * Posted to the main handler. remove returns true only for a remembered dialog, so each one is
     * shown once, with report false so it is not consumed again.
     */
    fun onResume() {
        NoticeHandler.instance.mMainHandler.post {
            dialogs.forEach {
                if (hidden.remove(it)) {
                    ComboLog.d("show:$it")
                    it.show(false)
                }
            }
        }
    }

    /**
     * An empty queue ends the sequence and sends notice_pic_close.
     */
    private fun showNextImage() {
        if (dialogs.size == 0) {
            ComboLog.i("展示完毕")
            NoticeHandler.instance.callNotify("notice_notify_uniwebview", "uniwebview://notice_pic_close")
            return
        }
        val d = dialogs[0]
        try {
            // With three queued, the close button removes index 0 and shows the next. A gamegoto
            // tap removes it and stops. The size check keeps an empty list from throwing.
            d.setCloseListener {
                ComboLog.d("dialog size:" + dialogs.size)
                if (dialogs.size != 0) dialogs.removeAt(0)
                if (it) showNextImage()
            }
            // Reports this picture's id as consumed when it appears.
            d.show(true)
        } catch (e: Exception) {
            ComboLog.e("show next image error",e)
        }
    }



}
