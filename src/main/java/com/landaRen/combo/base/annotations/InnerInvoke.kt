package com.landaren.combo.base.annotations

/**
 *
 * 修饰一个老模块的方法
 *
 * @property funcName 自定义方法名
 *
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class InnerInvoke(val funcName: String)
