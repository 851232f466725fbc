/*
 * Stores report events as plain strings in the report_module_record SQLite table through one
 * shared handle that init opens. Call init before any other method: until then the handle is null,
 * so insert does nothing, count returns 0 and queryCountEvents returns an empty list. Every
 * database failure is printed and forwarded to KibanaDataReport instead of thrown, so callers only
 * ever see those defaults.
 */
package com.torvinor.framework.module.report.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.torvinor.support.base.KibanaDataReport

object ReportEventDao {
    private var db: SQLiteDatabase? = null

    fun init(context: Context) {
        val dbHelper = ReportRecordDbHelper(context)
        // Calling init again replaces the handle with one from a new helper.
        db = dbHelper.writableDatabase
    }

    fun insert(event: String) {
        try {
            val contentValues = ContentValues()
            contentValues.put("event", event)
            db?.insert("report_module_record", null, contentValues)
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTrace.contentToString())
        }
    }

    fun count(): Int {
        try {
            // Counts by loading every row with an unfiltered query, and use closes the cursor once
            // the count is read.
            db?.query("report_module_record", null, null, null, null, null, null)?.use { c ->
                return c.count
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTrace.contentToString())
        }
        return 0
    }

    fun deleteOldestEvents(count: Int) {
        try {
            // The subquery has no ORDER BY, so the rows removed are the first count rows in the
            // order SQLite returns them; count 3 removes up to three rows.
            db?.execSQL(
                "DELETE from " + "report_module_record" + " where _id IN (Select _id from "
                        + "report_module_record" + " limit " + count + ")")
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTrace.contentToString())
        }
    }

    fun queryCountEvents(count: Int): ArrayList<String> {
        try {
            // The last argument is the LIMIT, so at most count rows come back: count 50 with 10
            // stored rows gives 10.
            db?.query("report_module_record", null, null, null, null, null, null, count.toString())?.use { c ->
                if (c.count == 0) return ArrayList()
                val index = c.getColumnIndex("event")
                val list = ArrayList<String>()
                while (c.moveToNext()) {
                    list.add(c.getString(index))
                }
                return list
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTrace.contentToString())
        }
        return ArrayList()
    }

    private fun reportException(exceptionMessage: String) {
        val instance = KibanaDataReport.instance
        val hashMap = HashMap<String,String>()
        // Every failure gets the same fixed error type, so only the message carries the real stack
        // frames.
        hashMap["error_type"] = "report sqlite database locked."
        hashMap["message"] = exceptionMessage
        instance.report(hashMap)
    }
}
