/*
 * Groups the shared constant names used by the platform module. There are map keys for pay and
 * role parameters, integer type codes for logout and exit flows, two server response codes, and
 * the function names used to invoke platform features by string. Nothing here holds state; the
 * values only matter where other code compares against them or looks them up.
 */
package com.torvinor.module.platform.constants

object PlatformConst {

    /**
     * String keys for a pay request's parameters; the values are the literal snake_case names.
     */
    object PayInfo {
        const val PRODUCT_ID = "product_id"
        const val PRODUCT_NAME = "product_name"
        const val PRODUCT_DESC = "product_desc"
        const val PRICE_TIER = "price_tier"
        const val ORDER_ID = "order_id"
        const val CURRENCY = "currency"
        const val AMOUNT = "amount"
        const val NOTIFY_URL = "notify_url"
        const val EXPEND = "expend"
    }

    /**
     * The five keys name the same values GameData holds as serverId, serverName, roleId, roleName
     * and roleLevel.
     */
    object RoleInfo {
        const val SERVER_ID = "server_id"
        const val SERVER_NAME = "server_name"
        const val ROLE_ID = "role_id"
        const val ROLE_LEVEL = "role_level"
        const val ROLE_NAME = "role_name"
    }

    /**
     * Logout codes sit in the 100s and exit codes in the 200s, so the two sets never share a
     * value.
     */
    object LogoutInfo {
        // 单账户未登录
        const val LOGOUT_NOT_LOGIN = 100

        // 需要打开登录界面
        const val LOGOUT_OPEN_LOGIN = 101

        // 注销（无界面，接口未实现）
        const val LOGOUT_TYPE_NO_IMPLEMENT = 102

        // 注销（无界面接口已实现，无回调）
        const val LOGOUT_TYPE_NOT_DIALOG = 103

        // 注销（有界面回调到游戏)
        const val LOGOUT_TYPE_OPEN_DIALOG = 104
    }

    /**
     * Each exit code mirrors a logout type from 102 to 104, shifted into the 200s.
     */
    object ExitInfo {

        // 退出（无界面，接口未实现）
        const val EXIT_TYPE_NO_IMPLEMENT = 200

        // 退出（无界面接口已实现，无回调）
        const val EXIT_TYPE_NOT_DIALOG = 201

        // 退出（有界面回调到游戏)
        const val EXIT_TYPE_OPEN_DIALOG = 202

    }

    /**
     * Compared against codes returned by the server.
     */
    object HttpCode {
        // 被防沉迷
        const val LOGIN_AI = -108

        // 防沉迷
        const val PAY_AI = 122
    }

    /**
     * Function names passed as strings, for example to PlatformModule.invokeReturn as UserData
     * does with GET_ASTERISK_NAME.
     */
    object FuncName {
        /**
         * Each name built from this prefix resolves at compile time, so PAY is "login_pay".
         * Changing the prefix renames all of them at once, but not the last three notify names,
         * which are plain literals without it.
         */
        const val MODULE_NAME = "login_"

        const val PAY: String = MODULE_NAME + "pay"
        const val LOGIN: String =  MODULE_NAME + "login"
        const val LOGOUT: String =  MODULE_NAME + "logout"
        const val EXIT: String  =  MODULE_NAME + "exit"
        const val INIT: String =  MODULE_NAME + "init"
        const val SET_SERVER_ID: String =  MODULE_NAME + "set_server_id"
        const val SET_DEVICE_ID: String =  MODULE_NAME + "set_device_id"
        const val SET_LANGUAGE: String =  MODULE_NAME + "set_language"
        const val SET_ENV: String =  MODULE_NAME + "set_env"
        const val GET_PRICE_TIER: String =  MODULE_NAME + "get_price_tier"
        const val GET_ACCOUNT_NAME: String =  MODULE_NAME + "get_account_name"
        const val GET_ASTERISK_NAME: String =  MODULE_NAME + "get_asterisk_name"
        const val LOGOUT_WITHOUT_CONFIRM: String =  MODULE_NAME + "logout_without_confirm"
        const val BIND: String =  MODULE_NAME + "bind"
        const val ENTER_GAME: String =  MODULE_NAME + "enter_game"
        const val EXIT_GAME: String =  MODULE_NAME + "exit_game"
        const val LEVEL_UP: String =  MODULE_NAME + "level_up"
        const val CREATE_ROLE: String =  MODULE_NAME + "create_role"
        const val HAS_CUSTOMER_SERVICE: String =  MODULE_NAME + "has_customer_service"
        const val OPEN_CUSTOMER_SERVICE: String =  MODULE_NAME + "open_customer_service"
        const val HAS_FORUM: String =  MODULE_NAME + "has_forum"
        const val OPEN_FORUM: String =  MODULE_NAME + "open_forum"
        // 是否有扫码功能
        const val HAS_SCAN_FUNC: String =  MODULE_NAME + "has_scan_func"
        // 扫描二维码
        const val SCAN_CODE: String =  MODULE_NAME + "scan_code"
        // 是否有个人中心功能
        const val HAS_USER_CENTER: String =  MODULE_NAME + "has_user_center"
        // 打开个人中心
        const val OPEN_USER_CENTER: String =  MODULE_NAME + "open_user_center"
        const val IS_ACCOUNT_REAL_NAME: String =  MODULE_NAME + "is_account_real_name"
        // 是否有绑定手机号
        const val IS_ACCOUNT_BIND_MOBILE: String =  MODULE_NAME + "is_account_bind_mobile"
        //通知登录成功
        const val NOTIFY_LOGIN: String = MODULE_NAME + "notify_login"
        // 通知登出成功
        const val NOTIFY_LOGOUT: String = MODULE_NAME + "notify_logout"
        //通知进入处理实名制结果
        const val NOTIFY_REAL_NAME_ACCOUNT: String = "notify_real_name_account"
        // 通知账号绑定手机号状态
        const val NOTIFY_BIND_MOBILE_ACCOUNT: String = "notify_bind_mobile_account"
        // notifyGuestBindUid
        const val NOTIFY_GUEST_BIND_UID: String = "notify_guest_bind_uid"
    }
}
