package com.torvinor.framework.module.report.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The queue table of ReportEventDao: one row per event, oldest first by _id.
 */
class ReportRecordDbHelper(context: Context) : SQLiteOpenHelper(context, "report_module_record.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS report_module_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
