/*
 * Holds one shared list of agreement callbacks: each registration appends, duplicates included,
 * and entries stay until clearCallback empties everything.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule

object CallbackManager {

    private val callbackList: ArrayList<IUAModule.IUACallback> = ArrayList()

    fun registerCallback(callback: IUAModule.IUACallback) {
        callbackList.add(callback)
    }

    fun clearCallback() {
        callbackList.clear()
    }

    /**
     * Runs the action on every registered callback in registration order; does nothing when the
     * list is empty.
     */
    fun callbackInvoke(action: IUAModule.IUACallback.() -> Unit) {
        callbackList.forEach { action(it) }
    }
}
