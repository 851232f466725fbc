/*
 * Defines the account module contract. Login and logout report their outcome asynchronously
 * through callbacks, and a successful login delivers a ComboLoginResponseEntity that nests the
 * channel-level result. getLoginData returns the stored request data, or null when the
 * implementation has none. Implementations also receive application and activity lifecycle events
 * through the inherited interface.
 */
package com.landaren.combo.interf

/**
 * Extends IApplicationLifecycle, so every account implementation must also handle every
 * application and activity lifecycle callback.
 */
interface IAccountModule : IComboModuleInterfaceRoot, IApplicationLifecycle {

    /**
     * 登录回调
     */
    interface ILoginCallback {
        /**
         * 登录成功
         */
        fun onSucceed(entity: ComboLoginResponseEntity)

        /**
         * 登录失败
         */
        fun onFailed(code: Int, msg: String)

        /**
         * 取消登录
         */
        fun onCancel()

        /**
         * 切换账号
         */
        fun onSwitch()
    }

    /**
     * 登出回调
     */
    interface ILogoutCallback {
        /**
         * 注销成功
         */
        fun onSucceed()

        /**
         * 注销失败
         */
        fun onFailed(code: Int, reason: String)

        /**
         * 取消注销
         */
        fun onCancel()
    }

    /**
     * 登录返回数据类
     */
    data class ComboLoginResponseEntity(
        val channel: ChannelLoginResponseEntity,
        val openId: String,
        val comboToken: String,
        val deviceId: String,
        val channelId: Int,
        val appId: Int,
        val accountType: Int
    )

    /**
     * channelToken is the only nullable field here, so consumers must handle its absence, while
     * uuid and both flags are always present.
     */
    data class ChannelLoginResponseEntity(
        val channelToken: String?,
        val uuid: String,
        val isGuest: Boolean,
        val isNewAccount: Boolean
    )

    /**
     * 登录后用来发送请求要用的数据类
     */
    data class LoginData(
        val comboId: Long,
        val openId: String,
        val token: String,
        val heartBeat: Boolean,
        val data: String,
        var accountType: Int
    )

    /**
     * 获取已登录数据
     */
    fun getLoginData(): LoginData?

    /**
     * 登陆Combo
     */
    fun login(callback: ILoginCallback)

    /**
     * 登出Combo
     *
     * @param callback
     *            注销结果回调
     */
    fun logout(callback: ILogoutCallback)

    /**
     * 此处注销无二次提示
     */
    fun logoutWithoutConfirm(callback: ILogoutCallback)

    /**
     * 打开用户中心
     */
    fun openUserCenter()

    /**
     * 退出游戏
     */
    fun exitGame()
}
