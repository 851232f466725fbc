/*
 * Holds a Gson-mapped auth-key reply: key version, sign type and key, plus a locally set fetch
 * time that has no JSON name.
 */
package com.torvinor.module.notice.entity

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 获取授权码Entity
 */
class GetAuthKeyEntity {
    /**
     * 授权码版本
     */
    @SerializedName("authkey_ver")
    @Expose
    var authKeyVer = 0
        /**
         * Only the class itself or deserialization can set this; other code can only read it.
         */
        private set

    /**
     * 签名类型
     */
    @SerializedName("sign_type")
    @Expose
    var signType = 0
        private set

    /**
     * 授权码
     */
    @SerializedName("authkey")
    @Expose
    val authKey: String = ""

    /**
     * 获取授权码时间
     */
    var cacheAuthKeyTime: Long = 0

    /**
     * If the JSON omits authkey or sends it empty, the "" default makes this return false.
     */
    fun isValid(): Boolean {
        return !TextUtils.isEmpty(authKey)
    }
}
