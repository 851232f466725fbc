package com.torvinor.module.ua.entity

/**
 * Query of compareProtocolVersion: the app, the language and channel, and the cached versions (0 when
 * nothing is cached).
 */
class ReqGetProtocolEntity(val appid: String, val language: String, val channelId: String?) {
    var major: Long = 0
    var minimum: Long = 0

    fun toMap(): Map<String, String?> = mapOf(
        "app_id" to appid,
        "language" to language,
        "channel_id" to channelId,
        "major" to major.toString(),
        "minimum" to minimum.toString()
    )
}
