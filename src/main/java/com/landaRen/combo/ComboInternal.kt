/*
 * Returns the module registered as "user_agreement" in ModulesManager, or null if absent.
 */
package com.landaren.combo

import com.landaren.combo.interf.IUAModuleInternal

object ComboInternal {
    fun uaInternal(): IUAModuleInternal? {
        return ModulesManager.loadModule("user_agreement") as IUAModuleInternal?
    }
}
