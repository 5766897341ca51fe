/*
 * Opens lock.db and reads one lock_info row by key; LockUtil names the key for the bottom-tab
 * lock.
 */
package com.meta.lock.utils

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.meta.common.base.LibApp
import com.meta.common.room.bean.LockInfoEntity

object LockUtil {
    const val KEY_LOCK_BOTTOM_TABS = "lock_bottom_tabs"
}

object LockDBUtil {
    /**
     * Each call builds a new helper. The table is created only when the database file is new, and
     * version 1 with an empty upgrade keeps the schema fixed.
     */
    fun openDatabase(): SQLiteDatabase = object : SQLiteOpenHelper(LibApp.context, "lock.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE lock_info (key TEXT PRIMARY KEY, status INTEGER, value TEXT, version INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }.writableDatabase

    fun getLockInfoByKey(key: String): LockInfoEntity? = openDatabase().use { db ->
        db.rawQuery("SELECT key, status, value, version FROM lock_info WHERE key = ?", arrayOf(key)).use {
            // A null value column becomes an empty string, and a missing row gives null.
            if (it.moveToFirst()) LockInfoEntity(it.getString(0), it.getInt(1), it.getString(2) ?: "", it.getInt(3)) else null
        }
    }
}
