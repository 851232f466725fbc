package com.landaren.combo.base.annotations

/**
 * 标记一个老模块类
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
@Deprecated("不应该再新增使用了，新模块都走MHYCombo进行获取，内部通过ComboInternal进行通信, 预计1.30废弃")
annotation class DeprecatedComboModule(
    val dispatchPath: String,
    val moduleName: String
)
