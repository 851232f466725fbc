package com.landaRen.sdk.platform.entity

/**
 * Answer of realPersonToken: the token the face verification runs with.
 */
class RealPersonEntity {
    val token: String? = null
}
