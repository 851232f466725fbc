package com.torvinor.module.platform.zxing.bean

import java.io.Serializable

/**
 * The scanner screen's words: its title, the button to the app settings, the hint under the
 * preview, the notice when the camera may not be used, and the cancel button.
 */
class UINoticeWords(
    val title: String,
    val goSetting: String,
    val noticeScan: String,
    val noticePermission: String,
    val cancel: String
) : Serializable
