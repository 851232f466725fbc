/*
 * Contract for showing the user and privacy agreement screen, reporting shown, skip, accept or
 * refuse through IUACallback, and exposing both agreement URLs.
 */
package com.landaren.combo.interf

interface IUAModule : IComboModuleInterfaceRoot {

    interface IUACallback {
        /**
         * 显示回调
         */
        fun onShown()

        /**
         * 跳过隐私协议/用户协议
         */
        fun onSkip(reason: String)

        /**
         * 同意隐私协议/用户协议
         */
        fun onAccept()

        /**
         * 拒绝隐私协议/用户协议
         */
        fun onRefuse()
    }

    /**
     * Read-only properties, so implementations supply the URLs through getters.
     */
    val currentPrivacyAgreementUrl: String

    val currentUserAgreementUrl: String

    /**
     * 显示UA界面
     * @param callback UA回调
     */
    fun show(callback: IUACallback)

    /**
     * 显示UA界面(精简接口对接版本)
     * @param callback UA回调
     */
    fun showWithParams(params: String, callback: IUACallback)
}
