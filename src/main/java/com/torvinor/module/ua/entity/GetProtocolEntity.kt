package com.torvinor.module.ua.entity

/**
 * Answer of compareProtocolVersion: whether the online versions differ from the ones sent, and the
 * online versions.
 */
class GetProtocolEntity {
    var modified: Boolean = false
    var protocol: Protocol = Protocol()

    class Protocol {
        var major: Long = 0
        var minimum: Long = 0
    }
}
