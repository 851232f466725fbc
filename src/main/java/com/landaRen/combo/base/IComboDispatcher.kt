/*
 * Contract for invoking a module function by name, optionally returning a string.
 */
package com.landaren.combo.base

interface IComboDispatcher {
    /**
     * 模块功能调用
     */
    fun invoke(functionName: String, params: String?)

    /**
     * 模块功能调用(返回数据)
     */
    fun invokeReturn(functionName: String, params: String?): String

}
