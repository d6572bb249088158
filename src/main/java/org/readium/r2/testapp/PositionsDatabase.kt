package org.readium.r2.testapp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Page positions of the books, in SQLite on the device: for a book and a resource, the page number
 * at which a progression starts.
 */
class PositionsDatabase(context: Context) {

    val positions = Positions(Helper(context.applicationContext))

    private class Helper(context: Context) : SQLiteOpenHelper(context, "r2_positions.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE positions (book_id TEXT NOT NULL, resource_href TEXT NOT NULL, " +
                        "progression REAL NOT NULL, page INTEGER NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    class Positions internal constructor(private val helper: SQLiteOpenHelper) {

        /** Page of the last position of the resource at or before progression; 0 when none is stored. */
        fun getCurrentPage(bookId: String, href: String, progression: Double): Int {
            // For example, with progressions 0.0 → page 1 and 0.5 → page 3 stored, progression 0.6
            // gives 3 and 0.2 gives 1. Below every stored progression the result is 0.
            helper.readableDatabase.rawQuery(
                "SELECT page FROM positions WHERE book_id = ? AND resource_href = ? AND progression <= ? " +
                        "ORDER BY progression DESC LIMIT 1",
                arrayOf(bookId, href, progression.toString())
            ).use { return if (it.moveToFirst()) it.getInt(0) else 0 }
        }
    }
}
