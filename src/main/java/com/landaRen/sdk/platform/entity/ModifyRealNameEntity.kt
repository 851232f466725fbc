package com.landaRen.sdk.platform.entity

/**
 * Answer of modifyRealName.
 */
class ModifyRealNameEntity
