/*
 * Gathers the names and keys used by the download module: function and notify names prefixed with
 * BASE, intent and data keys, and integer codes for a task's state. Of these, only the
 * NOTIFICATION_* keys are read by LiveService and its helpers.
 */
package com.torvinor.module.download.constants

object DownloadConst {

    private const val BASE = "download_"

    object FuncName {
        /**
         * Each name is BASE plus a suffix, so START_LIVE resolves to "download_start_live". String
         * templates built from const values remain compile-time constants.
         */
        const val START_LIVE = "${BASE}start_live"
        const val STOP_LIVE = "${BASE}stop_live"
        const val UPDATE_PROGRESS = "${BASE}update_progress"
        const val DELETE_DOWNLOAD_TASKS = "${BASE}delete_download_tasks"
        const val PAUSE_DOWNLOAD_TASKS = "${BASE}pause_download_tasks"
        const val RESTART_DOWNLOAD_TASKS = "${BASE}restart_download_tasks"
        const val CREATE_DOWNLOAD_TASKS = "${BASE}create_download_tasks"
        const val GET_UNFINISHED_DOWNLOAD_TASKS = "${BASE}get_unfinished_download_tasks"
        const val SET_NOTIFICATION_DOWNLOAD_CONTENT = "${BASE}set_notification_download_content"
        const val SHOW_START_DOWNLOAD_NOTICE = "${BASE}show_start_download_notice"
        const val SET_NOTIFICATION_CONTENT = "${BASE}set_notification_content"
        const val SHOW_DOWNLOAD_FINISH_NOTICE = "${BASE}show_download_finish_notice"

        const val PAUSE_ALL_DOWNLOAD_TASK = "${BASE}pause_all_download_task"
        const val RESTART_ALL_DOWNLOAD_TASK = "${BASE}restart_all_download_task"

        const val SET_MAX_CONCURRENT_COUNT = "${BASE}set_max_concurrent_count"

        const val ALLOW_CELLULAR_DOWNLOAD = "${BASE}allow_cellular_download"

        const val ALLOW_NOTIFICATION = "${BASE}allow_notification"
    }

    object Key {
        const val PATH = "path"
        const val URL = "url"
        const val IDENTIFIER = "identifier"

        /**
         * Unlike the other keys, this key is camelCase, so it must be matched exactly as written.
         */
        const val SIZE = "totalFileSize"

        /**
         * These are the extra names that the LiveService helpers write and that onStartCommand
         * reads back, so both sides must use the same constant.
         */
        const val NOTIFICATION_TITLE = "notification_title"
        const val NOTIFICATION_CONTENT = "notification_content"
        const val NOTIFICATION_PROGRESS = "notification_progress"
    }

    object NotifyFunction {
        /**
         * Event names, prefixed with BASE in the same way as FuncName.
         */
        const val ALL_PROGRESS = "${BASE}notify_download_all_progress"
        const val STATE_CHANGE = "${BASE}notify_download_state_change"
        const val OVER = "${BASE}notify_download_over"
    }

    /**
     * A download task's state, as sent in StateChangeEntity.state and OverEntity.state.
     */
    object State {
        /**
         * The codes run from 0 to 4: WAITING, DOWNLOADING and PAUSED, then the two outcomes
         * SUCCESS and FAILED.
         */
        const val WAITING = 0
        const val DOWNLOADING = 1
        const val PAUSED = 2
        const val SUCCESS = 3
        const val FAILED = 4
    }
}
