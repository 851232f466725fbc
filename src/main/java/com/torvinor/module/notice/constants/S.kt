/*
 * Holds the string keys the notice module uses for its timeout, refresh, network-check and
 * expired-auth-key messages.
 */
package com.torvinor.module.notice.constants

object S {

    const val NETWORK_TIME_OUT = "network_time_out"///网络超时

    const val REFRESH = "refresh"//刷新

    const val CHECK_NETWORK = "check_network"//请检查网络设置

    const val AUTH_KEY_FAILED = "combo_notice_auth_key_failed"//AuthKey 过期

}
