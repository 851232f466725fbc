package com.torvinor.support.base.entity

/**
 * The getFont answer: the fonts to download.
 */
class FontRootEntity {
    var fonts: List<FontsEntity>? = null
}
