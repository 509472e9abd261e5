/*
 * Stand-in for the system calendar provider (authority com.android.calendar), which belongs to the
 * host and is absent on the JVM: calendars, events and reminders tables in an in-memory SQLite
 * database, with one visible, syncing calendar owned by an e-mail account. The start command and
 * the tests register it with install(); granting the calendar permission stands for the user's "Allow".
 */
package stubs.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import org.robolectric.Robolectric

class StubCalendarProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, visible INTEGER, sync_events INTEGER)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, eventEndTimezone TEXT, hasAlarm INTEGER)")
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)")
        db.execSQL("INSERT INTO calendars VALUES (1, 'Holidays', 1, 1), (2, 'owner@example.com', 1, 1)")
        return true
    }

    private fun table(uri: Uri) = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> "calendars"
        "events" -> "events"
        "reminders" -> "reminders"
        else -> throw IllegalArgumentException("unknown uri $uri")
    }

    /** A uri ending in an id narrows the selection to that row. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val id = uri.pathSegments.getOrNull(1) ?: return selection to args?.map { it }?.toTypedArray()
        val sel = listOfNotNull(selection?.let { "($it)" }, "_id = ?").joinToString(" AND ")
        return sel to (args.orEmpty().toList() + id).toTypedArray()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (sel, a) = where(uri, selection, args)
        return db.query(table(uri), projection?.map { it }?.toTypedArray(), sel, a, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values))

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (sel, a) = where(uri, selection, args)
        return db.delete(table(uri), sel, a)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (sel, a) = where(uri, selection, args)
        return db.update(table(uri), values, sel, a)
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        /** Registers a fresh provider under the calendar authority and returns it. */
        fun install(): StubCalendarProvider =
            Robolectric.setupContentProvider(StubCalendarProvider::class.java, CalendarContract.AUTHORITY)
    }
}
