/*
 * Holds a total count and an optional PicEntity list, which stays null until set.
 */
package com.torvinor.module.notice.entity

class PicRootEntity {
    var total = 0
    var list: List<PicEntity>? = null
}
