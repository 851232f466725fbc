/*
 * Declares how module capabilities, dispatcher classes and legacy support modules are loaded, each
 * as a string-keyed map of strings.
 */
package com.landaren.combo.base

import java.util.HashMap

/**
 * @Description: 模块加载
 */
interface IComboModuleFactory {

    /**
     * 获取所有模块能力
     */
    fun loadComboModules(): HashMap<String, String>

    /**
     * 获取所有模块Dispatcher类
     */
    fun loadDispatchers(): HashMap<String, String>

    @Deprecated("这里暂时给老模块的BaseModule用，后续要完全替换成MHYCombo的使用方式")
    fun loadSupportModules(): HashMap<String, String>
}
