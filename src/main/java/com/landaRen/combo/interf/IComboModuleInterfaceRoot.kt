package com.landaren.combo.interf

import android.app.Application

/**
 * The root of every combo module: it follows the SDK's init, environment and language.
 */
interface IComboModuleInterfaceRoot {
    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
