package com.landaren.platform.account.oversea.sdk.internal.report.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The events waiting for upload, oldest first, in a local database. */
internal object ReportEventRepository {
    private var helper: SQLiteOpenHelper? = null

    fun init(context: Context) {
        helper = object : SQLiteOpenHelper(context, "torvovex_report.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) =
                db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)")

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    fun insert(content: String) {
        helper?.writableDatabase?.insert("events", null, ContentValues().apply { put("content", content) })
    }

    fun queryCountEvents(limit: Int): List<String> =
        helper?.readableDatabase?.rawQuery("SELECT content FROM events ORDER BY id LIMIT ?", arrayOf(limit.toString()))
            ?.use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } } ?: emptyList()

    fun deleteOldest(count: Int) {
        helper?.writableDatabase?.execSQL(
            "DELETE FROM events WHERE id IN (SELECT id FROM events ORDER BY id LIMIT ?)", arrayOf<Any>(count)
        )
    }
}
