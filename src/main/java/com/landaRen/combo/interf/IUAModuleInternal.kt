package com.landaren.combo.interf

/**
 * Adds hiding, token-based showing and an enable switch to IUAModule.
 */
interface IUAModuleInternal : IUAModule {

    /**
     * 隐藏UA界面
     */
    fun hide()

    /**
     * 携带token显示UA界面
     * @param callback UA回调
     * @param params 协议记录token
     */
    fun showWithToken(params: String, callback: IUAModule.IUACallback)

    /**
     * UA健全部分功能无关级联的行为开关
     */
    fun setEnable(enable: Boolean)
}
