package com.torvinor.module.platform

/**
 * An adapter's answer that comes later: data of type T, or null when it has none. E names the
 * type of a failure's payload.
 */
interface PlatformSimpleCallback<T, E> {
    fun onSuccess(data: T?)
}
