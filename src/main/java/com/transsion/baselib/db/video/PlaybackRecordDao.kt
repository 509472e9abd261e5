/*
 * Reads and writes one episode's ad timestamps in the playback record table, keyed by subject,
 * season and episode. Both calls switch to the IO dispatcher and use the database passed in. save
 * uses REPLACE on that key, so saving the same episode twice leaves one row.
 */
package com.transsion.baselib.db.video

import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The episodes' playback records. */
@Dao
interface PlaybackRecordDao {
    /**
     * Null when no row matches all three key values.
     */
    suspend fun getRecord(subjectId: String, season: Int, episode: Int): PlaybackRecordTable?

    /** Inserts the record, or replaces the one of the same episode. */
    suspend fun save(record: PlaybackRecordTable)
}

/** What Room's compiler would generate for [PlaybackRecordDao]; both run off the main thread. */
class PlaybackRecordDao_Impl(private val db: RoomDatabase) : PlaybackRecordDao {
    override suspend fun getRecord(subjectId: String, season: Int, episode: Int): PlaybackRecordTable? = withContext(Dispatchers.IO) {
        // Only the two timestamps are selected; the key fields come from the arguments. Column
        // indexes 0 and 1 follow this SELECT's order.
        db.query(SimpleSQLiteQuery("SELECT `lastAdStartTimeStamp`, `lastAdEndTimeStamp` FROM `${PlaybackRecordTable.TABLE}` " +
            "WHERE `subjectId` = ? AND `season` = ? AND `episode` = ?", arrayOf(subjectId, season, episode))).use { c ->
            if (!c.moveToFirst()) null
            else PlaybackRecordTable(subjectId, season, episode).apply {
                lastAdStartTimeStamp = c.getLong(0)
                lastAdEndTimeStamp = c.getLong(1)
            }
        }
    }

    override suspend fun save(record: PlaybackRecordTable) = withContext(Dispatchers.IO) {
        // The positional VALUES must follow CREATE_SQL's column order: subjectId, season, episode,
        // start ad time, end ad time.
        db.openHelper.writableDatabase.execSQL("INSERT OR REPLACE INTO `${PlaybackRecordTable.TABLE}` VALUES (?, ?, ?, ?, ?)",
            arrayOf(record.subjectId, record.season, record.episode, record.lastAdStartTimeStamp, record.lastAdEndTimeStamp))
    }
}
