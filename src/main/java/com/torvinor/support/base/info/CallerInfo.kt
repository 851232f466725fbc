/*
 * Holds values passed in by the caller; the setters give code outside the module write access to
 * the internal fields. In SDKInfo, an empty string here makes the matching accessor fall back to
 * SDKInfo's own configured value.
 */
package com.torvinor.support.base.info

data class CallerInfo(internal var game: String,
                      internal var gameBiz: String,
                      var gameVersion: String,
                      internal var domainPrefix: String,
                      var language: String,
                      var noticeLanguage: String,
                      internal var deviceId: String) {

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setGame(game: String) {
        this.game = game
    }

    fun setGameBiz(gameBiz: String) {
        this.gameBiz = gameBiz
    }

    fun setDomainPrefix(domainPrefix: String) {
        this.domainPrefix = domainPrefix
    }
}
