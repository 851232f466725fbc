/*
 * An immutable pairing of an environment number with its app id and key.
 */
package com.torvinor.support.base.info

data class EnvInfo(val env: Int, val appId: Int, val appKey: String)
