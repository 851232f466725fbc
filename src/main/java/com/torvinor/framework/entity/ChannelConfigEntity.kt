/*
 * Mutable record of a module's name, path and optional extra parameters, all defaulting to empty
 * strings.
 */
package com.torvinor.framework.entity

class ChannelConfigEntity {
    var moduleName = ""
    var modulePath = ""
    var extParams: String? = ""

    override fun toString(): String {
        return "ChannelConfigEntity(moduleName='$moduleName', modulePath='$modulePath', extParams=$extParams)"
    }
}
