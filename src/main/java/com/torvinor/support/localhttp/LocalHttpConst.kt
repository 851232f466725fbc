/*
 * Holds the file names of the four audio clips as compile-time constants, grouped under FileName.
 */
package com.torvinor.support.localhttp

object LocalHttpConst {

    object FileName {
        // 音频文件
        const val SWITCH_TYPE: String = "switch_type.mp3"
        // 音频文件
        const val SWITCH_TASK: String = "switch_task.mp3"
        // 音频文件
        const val OPEN_WIN: String = "open_win.mp3"
        // 音频文件
        const val CLOSE_WIN: String = "close_win.mp3"
    }
}
