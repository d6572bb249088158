/*
 * Keeps Bookmark objects in one SQLite table. The private helper creates the table when the
 * database file is first made. Bookmarks maps each field to a column on insert and back again on
 * list. The Locations fields and the highlight are flattened into nullable columns, and the row id
 * set on insert is what delete needs later.
 */
package org.readium.r2.testapp

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.readium.r2.shared.Locations
import org.readium.r2.shared.LocatorText

/**
 * The reader's bookmarks, in SQLite on the device.
 */
class BookmarksDatabase(context: Context) {

    /**
     * The application context keeps the helper from holding on to an activity.
     */
    val bookmarks = Bookmarks(Helper(context.applicationContext))

    private class Helper(context: Context) : SQLiteOpenHelper(context, "r2_bookmarks.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // book_id, resource_index and creation_date are NOT NULL. The other columns accept
            // null, which list reads back as empty text or as null location fields.
            db.execSQL(
                "CREATE TABLE bookmarks (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "book_id TEXT NOT NULL, publication_id TEXT, resource_index INTEGER NOT NULL, " +
                        "resource_href TEXT, resource_type TEXT, resource_title TEXT, " +
                        "location_fragment TEXT, location_progression REAL, location_position INTEGER, " +
                        "highlight TEXT, creation_date INTEGER NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    class Bookmarks internal constructor(private val helper: SQLiteOpenHelper) {

        /** Stores the bookmark and returns its id; null if the row could not be written. */
        fun insert(bookmark: Bookmark): Long? {
            val db = helper.writableDatabase
            val values = ContentValues().apply {
                put("book_id", bookmark.bookId)
                put("publication_id", bookmark.publicationId)
                put("resource_index", bookmark.resourceIndex)
                put("resource_href", bookmark.resourceHref)
                put("resource_type", bookmark.resourceType)
                put("resource_title", bookmark.resourceTitle)
                put("location_fragment", bookmark.location.fragment)
                // A null progression or position is stored as SQL NULL.
                put("location_progression", bookmark.location.progression)
                put("location_position", bookmark.location.position)
                put("highlight", bookmark.locatorText.highlight)
                put("creation_date", bookmark.creationDate)
            }
            // insert returns -1 instead of throwing when the row is not written, so a negative id
            // leaves bookmark.id unchanged.
            val id = db.insert("bookmarks", null, values)
            if (id < 0) return null
            bookmark.id = id
            return id
        }

        /** The book's bookmarks, oldest first. */
        fun list(bookId: String): MutableList<Bookmark> {
            val list = mutableListOf<Bookmark>()
            // Rows are sorted by creation_date and then by id, so two bookmarks made in the same
            // millisecond stay in insertion order.
            helper.readableDatabase.query(
                "bookmarks", null, "book_id = ?", arrayOf(bookId), null, null, "creation_date, id"
            ).use { c ->
                while (c.moveToNext()) {
                    // Columns are looked up by name, so their order in the table does not matter.
                    // getColumnIndexOrThrow throws if a column is missing.
                    fun string(column: String): String? = c.getString(c.getColumnIndexOrThrow(column))
                    fun isNull(column: String) = c.isNull(c.getColumnIndexOrThrow(column))
                    // The numeric location columns are tested with isNull first, because getDouble
                    // and getInt cannot return null.
                    list.add(Bookmark(
                        string("book_id") ?: "",
                        string("publication_id") ?: "",
                        c.getLong(c.getColumnIndexOrThrow("resource_index")),
                        string("resource_href") ?: "",
                        string("resource_type") ?: "",
                        string("resource_title") ?: "",
                        Locations(
                            fragment = string("location_fragment"),
                            progression = if (isNull("location_progression")) null
                            else c.getDouble(c.getColumnIndexOrThrow("location_progression")),
                            position = if (isNull("location_position")) null
                            else c.getInt(c.getColumnIndexOrThrow("location_position"))
                        ),
                        LocatorText(highlight = string("highlight")),
                        c.getLong(c.getColumnIndexOrThrow("creation_date")),
                        c.getLong(c.getColumnIndexOrThrow("id"))
                    ))
                }
            }
            return list
        }

        /** Removes the stored bookmark (by its id). */
        fun delete(bookmark: Bookmark) {
            // A bookmark that was never stored has no id and is skipped. The id is bound as a
            // string argument.
            val id = bookmark.id ?: return
            helper.writableDatabase.delete("bookmarks", "id = ?", arrayOf(id.toString()))
        }
    }
}
