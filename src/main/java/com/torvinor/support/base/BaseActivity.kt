package com.torvinor.support.base

import android.app.Activity
import android.os.Bundle
import com.landaRen.support.utils.LogUtils

/**
 * An Activity whose screen is built in onCreateSafe: a failure while building it closes the screen
 * instead of the game.
 */
open class BaseActivity : Activity() {

    private var superCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            onCreateSafe(savedInstanceState)
        } catch (e: Exception) {
            LogUtils.e("create ${javaClass.simpleName} failed", e)
            if (!superCreated) {
                super.onCreate(savedInstanceState)
            }
            finish()
        }
    }

    /**
     * Subclasses build their screen here; calling super creates the window.
     */
    open fun onCreateSafe(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        superCreated = true
    }
}
