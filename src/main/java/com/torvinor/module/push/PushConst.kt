/*
 * Holds the strings shared by the push receiver and module. These are the function names used to
 * dispatch calls and to name callbacks, the keys read from notification extras, and the keys of
 * the data map sent with push events.
 */
package com.torvinor.module.push

object PushConst {

    object FuncName {
        /**
         * Each function name is this prefix plus a suffix; for example SET_ALIAS is
         * "push_set_alias".
         */
        private const val MODULE_NAME = "push_"

        const val RECEIVE_LOCAL_PUSH = "${MODULE_NAME}notify_receive_local_push"
        const val RECEIVE_REMOTE_PUSH = "${MODULE_NAME}notify_receive_remote_push"

        /**
         * 通知
         */
        const val REMOVE_LOCAL_NOTIFICATION = "${MODULE_NAME}remove_local_notification"
        const val CLEAR_LOCAL_NOTIFICATION = "${MODULE_NAME}clear_local_notification"
        const val ADD_LOCAL_NOTIFICATION = "${MODULE_NAME}add_local_notification"

        /**
         * Alias 接口
         */
        const val SET_ALIAS = "${MODULE_NAME}set_alias"
        const val DELETE_ALIAS = "${MODULE_NAME}delete_alias"

        /**
         * Tag 接口
         */
        const val ADD_TAGS = "${MODULE_NAME}add_tags"
        const val SET_TAGS = "${MODULE_NAME}set_tags"
        const val DELETE_TAGS = "${MODULE_NAME}delete_tags"
        /**
         * The value ends in "clean_tags" although the constant is CLEAR_TAGS; callers must send
         * that exact string.
         */
        const val CLEAR_TAGS = "${MODULE_NAME}clean_tags"
        const val CHECK_TAG_BIND_STATE = "${MODULE_NAME}check_tag_bind_state"
        const val GET_ALL_TAGS = "${MODULE_NAME}get_all_tags"
    }

    object Keys {
        /**
         * JPushReceiver reads both keys from the notification extras JSON to fill the ext field
         * and pick local or remote.
         */
        const val REMOTE_EXT = "mihoyo_ext"
        const val LOCAL_TAG = "local_tag"
    }

    object PushInfo {
        const val TITLE = "title"
        const val CONTENT = "content"
        const val EXT = "ext"
        const val NOTIFICATION_ID = "notification_id"
        const val TIME = "time"
    }
}
