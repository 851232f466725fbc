/*
 * Lists relative paths of the image files used by the UI. Each is built by prefixing a file name
 * with BASE. Because the parts are const, the joined strings are fixed at compile time. Names
 * ending in ".9.png" follow Android's nine-patch convention for stretchable images.
 */
package com.torvinor.support.base

object Icon {
    const val BASE = "sdk/image/common/"
    const val ALIPAY_WHITE_BG = BASE + "alipay_white_bg.png"
    const val ALIPAY_BLUE_BG = BASE + "alipay_blue_bg.png"
    const val WECHAT_WHITE_BG = BASE + "wechat_white_bg.png"
    const val WECHAT_GREEN_BG = BASE + "wechat_green_bg.png"
    const val HUA_BEI_WHITE_BG = BASE + "huabei_white_bg.png"
    const val HUA_BEI_BLUE_BG = BASE + "huabei_blue_bg.png"
    const val BTN = BASE + "btn.9.png"
    const val BTN_PRESSED = BASE + "btn_pressed.9.png"
    const val BTN_UNCLICK = BASE + "btn_unclick.9.png"
    const val BTN_TWO = BASE + "btn_two.9.png"
    const val BTN_TWO_PRESSED = BASE + "btn_two_pressed.9.png"
    const val BG_TWO = BASE + "bg_two.9.png"
    const val BG = BASE + "bg.9.png"
    const val BTN_FRAME = BASE + "btn_frame.9.png"
    const val INPUT_BG = BASE + "input_bg.9.png"
    const val BACK = BASE + "back.png"
    const val CLEAR = BASE + "clear.png"
    const val CLOSE = BASE + "close.png"
    const val CLOSE_GRAY = BASE + "close_gray.png"
    const val WEB_BACK = BASE + "web_back.png"
    const val WEB_CLOSE = BASE + "web_close.png"
    const val ACCOUNT = BASE + "account.png"
    const val GUEST = BASE + "guest.png"
    const val SELECT_GUEST = BASE + "select_guest.png"
    const val SELECT_PHONE = BASE + "select_phone.png"
    const val SELECT_EMAIL = BASE + "select_email.png"
    const val SELECT_TIME = BASE + "select_time.png"
    const val EYES_CLOSE = BASE + "eyes_close.png"
    const val EYES_OPEN = BASE + "eyes_open.png"
    const val TIPS = BASE + "tips.png"
    const val TITLE = BASE + "logo.png"
    const val SELECT_DOWN = BASE + "select_down.png"
    const val SELECT_UP = BASE + "select_up.png"
    const val AUTO_LOGIN_LOADING = BASE + "auto_login_loading.png"
    const val PAY_SELECTED = BASE + "pay_selected.png"
    const val PAY_UNSELECTED = BASE + "pay_unselected.png"
    const val PAY_LOADING = BASE + "pay_loading.png"
    const val PAY_FAILED = BASE + "pay_failed.png"
    const val PAY_SUCCESS = BASE + "pay_success.png"
    const val PAY_TIME_OUT = BASE + "pay_time_out.png"
    const val PAY_QUESTION = BASE + "pay_question.png"
    const val SELECT_BG = BASE + "select_bg.9.png"
    const val WEB_NETWORK_ERROR = BASE + "h5_network_error.png"
    const val UA_SELECTED = BASE + "selected.png"
    const val UA_UNSELECTED = BASE + "unselected.png"
    const val PAY_BTN_LOADING = BASE + "pay_btn_loading.png"
    const val WEB_BACK_PRESSED = BASE + "web_back_pressed.png"
    const val WEB_CLOSE_PRESSED = BASE + "web_close_pressed.png"


    /**
     * These are bare file names without the BASE prefix, and they are plain vals rather than
     * compile-time constants.
     */
    object Ext {
        val TIPS_BG = "tips_bg.png"
        val BTN = "btn.png"
        val BG = "bg.png"
        val INPUT_BG = "input_bg.png"
    }

    /**
     * Builds the same form as the constants above. For example, getIcon("back.png") gives
     * "sdk/image/common/back.png", which equals BACK.
     */
    fun getIcon(subName: String): String {
        return BASE + subName
    }
}
