/*
 * Groups the notice module's constants: web view scheme links, preference and query keys, a
 * quiet-mode value, and the function names the module answers to or notifies with.
 */
package com.torvinor.module.notice.constants

object NoticeConst {

    object Key {
        const val UNI_WEBVIEW_PIC_CLOSE = "uniwebview://notice_pic_close"
        const val UNI_WEBVIEW_GAME_GOTO = "uniwebview://gamegoto"

        const val URL = "url"
        const val AUTH_APPID = "auth_appid"
        const val ANDROID = "android"
        /**
         * NoticeUtils passes these two together to PreferenceTools when it stores the daily set.
         */
        const val NOTICE_PRE_NAME = "combo_sdk_pic_notice_no_interruptions"
        const val NO_INTERRUPTIONS = "no_interruptions"
        const val NOTICE_PRELOAD_DISABLE = "notice_preload_disable"
    }

    /**
     * 静默模式
     */
    object Config {
        const val NO_INTERRUPTIONS_MODE = 3
    }

    object FuncName {
        /**
         * Every name below is this prefix plus a suffix, so SHOW_NOTICE is notice_show_notice.
         */
        const val BASE = "notice_"
        const val SHOW_NOTICE = BASE + "show_notice"
        const val CLOSE_NOTICE = BASE + "close_notice"
        const val SHOW_POP_IMAGE = BASE + "show_pop_image"
        const val SHOW_POP_NOTICE = BASE + "show_pop_notice"
        const val SET_NOTICE_URL = BASE + "set_notice_url"
        const val SET_WEB_VIEW_VOLUME = BASE + "set_volume"
        const val START_SERVICE = BASE + "start_service"
    }

    object NotifyFuncName {
        /**
         * Builds on the FuncName prefix, so UNI_WEBVIEW is notice_notify_uniwebview.
         */
        const val BASE = FuncName.BASE + "notify_"
        const val UNI_WEBVIEW = BASE + "uniwebview"
        const val NOTICE_POP_IMAGE = BASE + "notice_pop_image"
        const val NOTICE_RED_POINT = BASE + "notice_red_point"
        const val NOTICE_IMPORTANT_RED_POINT = BASE + "notice_important_red_point"
        const val SHOW_POP_NOTICE = BASE + "show_pop_notice"
    }

}
