/*
 * Init configuration parsed from the server: game key, client, identity and scene modes, guest
 * flag, third-party list, ignored versions and captcha switches. Field initialisers supply the
 * values used when a key is absent. The is* methods map the scene string to one mode, and
 * needIdentity combines the identity mode with the user's mobile.
 */
package com.landaRen.sdk.platform.entity

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InitConfig {
    var id: Int = 0
        private set
    @Expose
    @SerializedName("game_key")
    val gameKey: String = ""
    val client: String = ""
    val identity: String = "I_IDENTITY"
    val guest: Boolean = true
    val scene: String = "S_NORMAL"
    @Expose
    @SerializedName("thirdparty")
    var thirdParty: List<String>? = null

    @Expose
    @SerializedName("ignore_versions")
    val ignoreVersions: String = ""

    @Expose
    @SerializedName("enable_email_captcha")
    var enableEmailCaptcha: Boolean = false

    /**
     * Human check (mmt) switched off: email register goes without the captcha.
     */
    @Expose
    @SerializedName("disable_mmt")
    var disableMMt: Boolean = false

    /**
     * An empty scene also counts as normal, so a blank value still selects a mode.
     */
    fun isNormal(): Boolean {
        return TextUtils.isEmpty(scene) || "S_NORMAL" == scene
    }

    fun isTemple(): Boolean {
        return "S_TEMPLE" == scene
    }

    fun isUser(): Boolean {
        return "S_USER" == scene
    }

    fun isAccount(): Boolean {
        return "S_ACCOUNT" == scene
    }

    /**
     * True only when the thirdparty list contains "tp"; a null list gives false.
     */
    fun hasTapTap(): Boolean {
        return thirdParty?.contains("tp") ?: false
    }

    /**
     * I_IDENTITY always needs identity. I_MOBILE needs it only when mobile is null or empty, for
     * example null gives true and a number gives false. Any other value gives false.
     */
    fun needIdentity(mobile: String?): Boolean {
        if ("I_IDENTITY" == identity) {
            return true
        } else if ("I_MOBILE" == identity) {
            return TextUtils.isEmpty(mobile)
        }
        return false
    }

    /**
     * Omits thirdParty, enableEmailCaptcha and disableMMt.
     */
    override fun toString(): String {
        return "InitConfig(id=$id, gameKey='$gameKey'," +
                " client='$client', identity='$identity', guest=$guest, " +
                "ignoreVersions='$ignoreVersions', scene='$scene')"
    }
}
