/*
 * Gson model of a check result; alert_id defaults to "0" and extra_remind maps to importantRemind.
 */
package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName

class CheckEntity {
    //"alert_id": "111",
    @SerializedName("alert_id")
    var alertId: String = "0"

    //"alert": true,
    var alert = false

    @SerializedName("extra_remind")
    var importantRemind = false

    var remind = false
}
