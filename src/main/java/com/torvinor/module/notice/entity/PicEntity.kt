/*
 * Plain holder for one picture notice: id, image, link and mode.
 */
package com.torvinor.module.notice.entity

/**
 * 带图公告信息
 */
class PicEntity {
    var id = 0
    var img: String = ""
    var url: String = ""
    var mode = 0
}
