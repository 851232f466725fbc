package com.landaRen.sdk.analysis.internal

import android.content.Context
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector

/**
 * The analytics queue: events wait here until TimerHandler has uploaded them.
 */
class DbManagerV2 private constructor() {
    private var dbUtils: DbUtils? = null

    fun init(context: Context?) {
        if (dbUtils == null && context != null) {
            dbUtils = DbUtils.create(context, "mihoyosdk_analysis", 2, null)
        }
    }

    @Synchronized
    fun save(entity: DbEntityV2) {
        dbUtils?.saveOrUpdate(entity)
    }

    /** The oldest events, at most count. */
    @Synchronized
    fun oldest(count: Int): List<DbEntityV2> =
        dbUtils?.findAll(Selector.from(DbEntityV2::class.java).orderBy("id").limit(count)) ?: emptyList()

    @Synchronized
    fun delete(entities: List<DbEntityV2>) {
        dbUtils?.deleteAll(entities)
    }

    companion object {
        private val instance = DbManagerV2()

        @JvmStatic
        fun getInstance() = instance
    }
}
