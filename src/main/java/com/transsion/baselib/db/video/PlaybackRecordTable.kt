package com.transsion.baselib.db.video

import androidx.room.Entity

/** A played episode's record: when its last start ad and its last end ad were shown (0 = never). */
@Entity(tableName = PlaybackRecordTable.TABLE, primaryKeys = ["subjectId", "season", "episode"])
data class PlaybackRecordTable(
    val subjectId: String,
    val season: Int,
    val episode: Int,
) {
    var lastAdStartTimeStamp: Long = 0L
    var lastAdEndTimeStamp: Long = 0L

    companion object {
        const val TABLE = "playback_record"
        const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS `$TABLE` (`subjectId` TEXT NOT NULL, `season` INTEGER NOT NULL, " +
            "`episode` INTEGER NOT NULL, `lastAdStartTimeStamp` INTEGER NOT NULL, `lastAdEndTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`subjectId`, `season`, `episode`))"
    }
}
