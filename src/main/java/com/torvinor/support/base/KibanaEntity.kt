/*
 * Row type for the upload queue table: an id key and data holding one event already serialized to
 * JSON text.
 */
package com.torvinor.support.base

import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique

@Table(name = "mihoyo_kibana")
class KibanaEntity {

    @Id
    @Unique
    var id: Int = 0

    var data: String? = ""
}
