/*
 * Public entry points: the account module is built by reflection on each call, while the
 * user-agreement module comes from the shared ModulesManager registry through ComboInternal.
 */
package com.landaren.combo

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule

object MHYCombo {

    /**
     * The elvis only fires when classLoader is null, since loadClass throws for a missing class
     * instead of returning null.
     */
    fun accountModule() = this.javaClass.classLoader?.loadClass("com.torvinor.module.platform.AccountModule")?.newInstance() as IAccountModule?
            ?: throw RuntimeException("cannot find mdk module")

    fun uaModule() = ComboInternal.uaInternal() as IUAModule?
}
