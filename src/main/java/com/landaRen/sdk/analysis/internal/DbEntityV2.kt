/*
 * Holds one locally stored event row: a message ID, the event time, and the upload payload kept as
 * a JSON string. toMap turns the row into a map with fixed application and event fields and the
 * payload parsed back into an UploadContent.
 */
package com.landaRen.sdk.analysis.internal

import android.content.Context
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.GsonUtils
import java.io.Serializable

@Table(name = "mihoyosdk_analysis_v2")
class DbEntityV2 : Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps Java serialization of this class stable when its fields
         * change.
         */
        const val serialVersionUID: Long = -2367285786215758435L
    }
    /*
    数据库自增Id
     */
    @Id
    @Unique
    var id = 0

    /*
    消息ID = 设备ID + UUID
     */
    var msgId = ""

    /*
    事件时间
    */
    var eventTime = ""

    /*
    上传数据
    * */
    var uploadContent = ""

    override fun toString(): String {
        return "DbEntityV2(id=$id, msgId='$msgId', eventTime='$eventTime', uploadContent='$uploadContent')"
    }

    fun toMap(context: Context?): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["msgId"] = msgId
        // analysis 业务 id
        map["applicationId"] = 900001
        map["applicationName"] = ApplicationUtils.getApplicationName(context)
        map["eventTime"] = eventTime
        // 事件 id
        map["eventId"] = 900001
        map["eventName"] = "UserBehavior"
        // The payload is parsed back from JSON, so the map holds a nested UploadContent object
        // rather than its string form.
        map["uploadContent"] = GsonUtils.toBean(
            uploadContent,
            UploadContent::class.java
        )
        return map
    }
}
