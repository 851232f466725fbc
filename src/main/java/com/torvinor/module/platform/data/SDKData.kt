/*
 * A single process-wide instance holds the session state: the user (null until assigned), game
 * role data, init flags and channel parameters keyed by environment.
 */
package com.torvinor.module.platform.data

import com.torvinor.framework.module.info.InfoModuleHandler
import java.util.HashMap

class SDKData private constructor() {
    var userData: UserData? = null
    val gameData: GameData = GameData()
    val channelExtParams = HashMap<Int, HashMap<String, String>>()
    var initData: InitData = InitData()
    /**
     * For an unknown env a fresh empty map is returned and not stored, so writes to it are lost.
     */
    fun getChannelParams(): HashMap<String, String> {
        return channelExtParams[InfoModuleHandler.instance.env] ?: hashMapOf()
    }

    private object SDKDataHolder {
        val holder = SDKData()
    }

    companion object {
        const val SPLASH_NAME="sdk_splash.png"
        val instance: SDKData = SDKDataHolder.holder
    }
}
