/*
 * Holds the identifiers for the SDK's prompt texts: QR scanning results and permission notices,
 * confirm and cancel labels, and login, logout, exit and order-failure messages. The values are
 * names, not the text shown, and most carry a "combo_" prefix.
 */
package com.torvinor.module.platform.constants

object S {
        const val EXPIRED_QRCODE="combo_expired_qrcode"
        const val INVALID_QRCODE="combo_invalid_qrcode"
        const val GUEST_SCAN_INVALID="combo_guest_scan_invalid"
        const val QRCODE_NOTICE_SCAN="combo_qrcode_notice_scan"
        const val QRCODE_NOTICE_PERMISSION="combo_qrcode_notice_permission"
        const val QRCODE_SUCCESS="combo_qrcode_success"
        const val QRCODE_FAILED="combo_qrcode_failed"
        const val QRCODE_TITLE="combo_qrcode_title"
        const val GO_SETTING="combo_go_setting"
        const val CANCEL="combo_platform_cancel"
        const val ENSURE="combo_platform_ensure"
        const val LOGIN_FIRST="combo_login_first"
        const val ENSURE_LOGOUT="combo_platform_ensure_logout"
        /**
         * CREATE_ORDER_FAILED and TIPS_OK have no "combo_" prefix, so a search by that prefix
         * misses them.
         */
        const val CREATE_ORDER_FAILED="createOrder_failed"
        const val ENSURE_EXIT="combo_platform_ensure_exit"
        const val TIPS_OK="tips_ok"
        const val ENSURE_LOGIN_TIPS="combo_ensure_login_tips"
        const val ENSURE_LOGIN="combo_ensure_login"
        const val RE_LOGIN="combo_re_login"
}
