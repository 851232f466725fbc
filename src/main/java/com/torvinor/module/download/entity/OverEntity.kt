/*
 * Mutable holder for one download's identifier, location, sizes, progress, state, speed, time and
 * error, each defaulting to empty or zero.
 */
package com.torvinor.module.download.entity

class OverEntity() {
    var identifier = ""
    var path = ""
    var url = ""
    var totalFileSize = 0L
    var tmpFileSize = 0L
    var progress = 0f
    var state = 0
    var speed = 0L
    var downloadTime = 0L
    var errorCode = 0
    var errorMessage = ""
}
