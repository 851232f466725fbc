package com.torvinor.module.ua.entity

/**
 * The locally kept agreement state: needShow -1 once accepted, 1 when it must show again; isUpdate
 * when the last change was a major version.
 */
class ProtocolCacheEntity {
    var needShow: Int = 0
    var isUpdate: Boolean = false
    var major: Long = 0
    var minimum: Long = 0
}
