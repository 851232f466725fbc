/*
 * Holds process-wide SDK settings read from ConfigCenter and the device. initSDKInfo must run
 * first: envInfo and game are lateinit, and game() reads game even when callerInfo supplies a
 * value. The accessors prefer a non-empty callerInfo value over the configured field. The update
 * methods swap the environment and put a biz into callerInfo, so that biz then wins.
 */
package com.torvinor.support.base.info

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.H
import com.landaRen.support.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.config.EnvConfig

object SDKInfo {

    lateinit var envInfo: EnvInfo
        private set
    private lateinit var game: String
    var orientation =  0
        private set
    /**
     * The notice language is fixed at zh-cn, while the display language depends on H.isOversea()
     * when the object is first used.
     */
    val callerInfo =
             CallerInfo("", "", "","" ,if (H.isOversea()) "en" else "zh-cn","zh-cn","")

    var clientType: Int =  2
        private set
    var channelId: Int =  1
        private set
    private var subChannelId: Int =  1
    var channelVersion: String =  ""
        private set

    val clientTypeString: String
        get() = if(clientType==8)"CloudAndroid" else "Android"




    var comboVersion: String =  "0.0.0"
        private set
    private var gameBiz: String = ""
    private var domainPrefix: String = ""
    private var deviceId: String
    fun initSDKInfo(context: Context) {
        val config = ConfigCenter.loadConfig(0)
        val runtimeConfig = ConfigCenter.runtimeConfig()
        comboVersion = "1.27.3"
        // A missing channel_id gives 1, and a non-numeric one makes toInt throw
        // NumberFormatException.
        channelId = runtimeConfig.extensionValue("channel_id")?.toInt() ?:  1
        //游戏的domainPrefix
        domainPrefix = config.domainPrefix ?: ""
        gameBiz = config.gameBiz
        orientation = if (config.horizontal) 0 else 1

        clientType = runtimeConfig.load("client_type")?.toInt() ?: 2
        subChannelId = runtimeConfig.extensionValue("sub_channel_id")?.toInt() ?:  1

        initDeviceId(context)

        game = ConfigCenter.runtimeConfig().game()
        // Without a channel_version extension this takes comboVersion, which is "1.27.3".
        channelVersion=ConfigCenter.runtimeConfig().extensionValue("channel_version")?:comboVersion
        envInfo = toEnvInfo(config)
    }

    init {
        deviceId = ""
    }

    fun initDeviceId(context: Context) {
        deviceId =
 DeviceUtils.getDeviceID(context.applicationContext)

    }

    fun updateWithEnv(env: Int) {
        val config = ConfigCenter.loadConfig(env)
        // Writes the biz into callerInfo, so gameBiz() returns it instead of the value loaded by
        // initSDKInfo.
        callerInfo.gameBiz = config.gameBiz
        envInfo = toEnvInfo(config)
    }

    fun updateWithEnvAndGameBiz(env: Int, gameBiz: String) {
        callerInfo.gameBiz = gameBiz
        envInfo = envInfoByEnvAndGameBiz(env, gameBiz)
    }

    fun envInfoByEnvAndGameBiz(env: Int, gameBiz: String): EnvInfo {
        val config = ConfigCenter.loadConfig(env, gameBiz)
        return toEnvInfo(config)
    }

    fun targetGame() = priorityValue(callerInfo.game, game)

    fun deviceId() = priorityValue(callerInfo.deviceId, deviceId)

    fun domainPrefix() = priorityValue(callerInfo.domainPrefix, domainPrefix)

    fun gameBiz() = priorityValue(callerInfo.gameBiz, gameBiz)

    fun game() = priorityValue(callerInfo.game, game)

    /**
     * The default value 1 is replaced by the official id, which is 0 overseas and 1 otherwise; for
     * example, an overseas build with 1 returns 0.
     */
    fun subChannelId() = if (subChannelId == 1) officialPackageChannelId() else subChannelId

    private fun officialPackageChannelId() = if (H.isOversea()) 0 else 1

    /**
     * The default accept passes only non-empty Strings, so an empty caller value returns other.
     */
    private fun <T> priorityValue(value: T, other: T, accept: (T) -> Boolean = { it is String && !TextUtils.isEmpty(it) }): T {
        return if (accept(value)) value else other
    }

    private fun toEnvInfo(config: EnvConfig) = EnvInfo(config.env, config.appId, config.appKey)

}
