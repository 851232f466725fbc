package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/**
 * Answer of grant: the game token the verified device logs in with.
 */
class GrantEntity {
    @SerializedName("game_token")
    val gameToken: String = ""
}
