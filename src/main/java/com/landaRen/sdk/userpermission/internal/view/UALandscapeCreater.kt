package com.landaRen.sdk.userpermission.internal.view

/**
 * The agreement panel on a landscape screen: the portrait parts on the wider panel's 1070-unit
 * design width.
 */
internal class UALandscapeCreater : UAPortraitCreater() {

    override val designWidth = 1070f
}
