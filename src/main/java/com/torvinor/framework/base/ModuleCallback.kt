package com.torvinor.framework.base

/**
 * Receives the results that FrameworkHandler.moduleCallback hands to a module.
 */
interface ModuleCallback {
    fun onResult(result: String?)
}
