package com.torvinor.support.config

import com.torvinor.support.base.BaseInfo
import org.json.JSONObject

/**
 * The SDK's configuration, shipped in assets/config_center.json: the settings per environment and
 * game, and the runtime values of this package (game, client type, channel extensions).
 */
object ConfigCenter {
    private const val CONFIG_PATH = "config_center.json"

    private val root: JSONObject by lazy {
        JSONObject(BaseInfo.instance.activity.assets.open(CONFIG_PATH).bufferedReader().use { it.readText() })
    }

    private var current: EnvConfig? = null

    /**
     * The first entry of the environment whose game_biz matches, or any entry of it when gameBiz is
     * not given. It becomes the current config.
     */
    fun loadConfig(env: Int, gameBiz: String? = null): EnvConfig {
        val envs = root.getJSONArray("envs")
        val configs = (0 until envs.length()).map { EnvConfig(envs.getJSONObject(it)) }.filter { it.env == env }
        val config = configs.firstOrNull { gameBiz.isNullOrEmpty() || it.gameBiz == gameBiz }
            ?: throw IllegalArgumentException("no config for env $env and game_biz $gameBiz")
        current = config
        return config
    }

    fun currentConfig(): EnvConfig = current ?: loadConfig(0)

    fun runtimeConfig() = RuntimeConfig(root.getJSONObject("runtime"))

    class RuntimeConfig(private val json: JSONObject) {
        fun load(key: String): String? = json.optString(key).takeIf { it.isNotEmpty() }

        fun extensionValue(key: String): String? =
            json.optJSONObject("extension")?.optString(key)?.takeIf { it.isNotEmpty() }

        fun game(): String = json.optString("game")
    }
}
