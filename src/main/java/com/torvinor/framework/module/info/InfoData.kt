/*
 * Mutable holder for app and game identification values, with empty defaults.
 */
package com.torvinor.framework.module.info

class InfoData{
    var appId: Int = 0
    var appKey: String = ""
    var channelVersion: String = ""
    var game: String = ""
    var gameBiz: String? = ""
}
