/*
 * Maps module names to their callbacks, then delivers a result string to the callback registered
 * under a given name.
 */
package com.torvinor.framework.base

import com.torvinor.framework.utils.ComboLog

class ModuleCallbackManager {
    private val otherModuleCallbacks = HashMap<String, ModuleCallback?>()

    fun register(modules: Map<String, BaseModule>?) {
        if (modules == null) return
        for (entry in modules.entries) {
            ComboLog.d(entry.key)
            otherModuleCallbacks[entry.key] = entry.value.moduleCallback
        }
    }

    fun callback(moduleName: String?, result: String?) {
        // An unknown name or a null callback drops the result.
        val callBack = otherModuleCallbacks[moduleName]
        callBack?.onResult(result)
    }


}
