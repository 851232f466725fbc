/*
 * Holds one ticket string, empty by default and read-only from Kotlin.
 */
package com.landaRen.sdk.platform.entity

class PreGrantEntity {
    val ticket = ""
}
