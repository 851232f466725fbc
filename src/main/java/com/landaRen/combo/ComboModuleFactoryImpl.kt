package com.landaren.combo

import com.landaren.combo.base.IComboModuleFactory

/**
 * The combo modules and dispatchers ModulesManager loads by class name; each names a Kotlin object.
 */
class ComboModuleFactoryImpl : IComboModuleFactory {
    override fun loadComboModules() = hashMapOf("user_agreement" to "com.torvinor.module.ua.UAModule")

    override fun loadDispatchers() = hashMapOf("user_agreement" to "com.landaren.combo.apt.UAModule\$Dispatcher")

    @Deprecated("这里暂时给老模块的BaseModule用，后续要完全替换成MHYCombo的使用方式")
    override fun loadSupportModules() = HashMap<String, String>()
}
