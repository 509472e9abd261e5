/*
 * Checks AppDatabase's migration of a database file in the legacy layout. writeLegacyDatabase
 * builds that file with plain SQLiteDatabase and stamps it with LEGACY_VERSION. Each test then
 * opens the file through AppDatabase.getInstance and its open helper. The first test checks the
 * added tables and columns, the rows that survive and the rekeyed ugc table. The second test
 * checks that an unexpected ugc primary key throws and leaves the file as it was.
 */
package com.transsion.baselib.db

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseLegacyMigrationTest {

    /**
     * Each listed column is created as INTEGER NOT NULL DEFAULT 0, so the one inserted row needs
     * values only for url, name, ugcVideoContentType and progress.
     */
    private val downloadNotNull = listOf(
        "progress", "supportRanges", "status", "type", "readProgress", "createAt", "isRead", "episode", "ep", "se",
        "resolution", "resourcePosition", "multiresolution", "videoWidth", "videoHeight", "downloadErrorCount",
        "subtitleStarted", "lastPlayTimeStamp", "fileType", "totalEpisode", "urlCreateAt", "sessionTime",
        "reportStatus", "downloadHeaderSize", "rootPathType", "isTransferFailed", "isClosedTransferFailed", "subjectType"
    )

    /** A database file as the legacy app version left it. */
    private fun writeLegacyDatabase(ugcKey: String = "collectionId, ugcVideoId") {
        val app = RuntimeEnvironment.getApplication()
        // Deletes any file an earlier test left, so each test starts from a fresh legacy file.
        val file = app.getDatabasePath(AppDatabase.NAME).apply { parentFile?.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE SHORT_TV_PLAY (id TEXT NOT NULL PRIMARY KEY)")
            db.execSQL("CREATE TABLE VIDEO_DETAIL_PLAY (subjectId TEXT NOT NULL PRIMARY KEY)")
            val ints = downloadNotNull.joinToString("") { ", `$it` INTEGER NOT NULL DEFAULT 0" }
            db.execSQL("CREATE TABLE download_table (url TEXT NOT NULL PRIMARY KEY, name TEXT, ugcVideoContentType TEXT$ints)")
            db.execSQL("INSERT INTO download_table (url, name, ugcVideoContentType, progress) VALUES (?, ?, ?, ?)",
                arrayOf("http://host/a.mp4", "Episode 1", "short", 42))
            db.execSQL(
                "CREATE TABLE ugc_video_detail_play (collectionId TEXT NOT NULL, ugcVideoId TEXT NOT NULL, " +
                    "title TEXT, timeStamp INTEGER NOT NULL, progress INTEGER NOT NULL, position INTEGER NOT NULL, " +
                    "hasDelete INTEGER NOT NULL, playMode TEXT NOT NULL, downloadSize INTEGER NOT NULL, " +
                    "rewardPlayed INTEGER NOT NULL, rewardUnlock INTEGER NOT NULL, rewardFree INTEGER NOT NULL, " +
                    "ugcVideoIsVertical INTEGER NOT NULL DEFAULT 0, PRIMARY KEY($ugcKey))"
            )
            // Two rows of collection c1: v2 with the newer timeStamp 200 and v1 with 100. The
            // trailing 1 sets ugcVideoIsVertical.
            for ((video, title, time) in listOf(Triple("v2", "newer", 200L), Triple("v1", "older", 100L))) {
                db.execSQL(
                    "INSERT INTO ugc_video_detail_play VALUES (?, ?, ?, ?, 0, 0, 0, 'list', 0, 0, 0, 0, 1)",
                    arrayOf("c1", video, title, time)
                )
            }
            // The tests expect the file to reach AppDatabase.VERSION when opened, or to stay at
            // this version when the opening fails.
            db.version = AppDatabase.LEGACY_VERSION
        }
    }

    private fun SupportSQLiteDatabase.columns(table: String): Map<String, Int> =
        query("PRAGMA table_info(`$table`)").use { c ->
            buildMap { while (c.moveToNext()) put(c.getString(c.getColumnIndexOrThrow("name")), c.getInt(c.getColumnIndexOrThrow("pk"))) }
        }

    @Test
    fun openingTheAppDatabaseMigratesTheLegacySchemaAndKeepsItsRows() {
        writeLegacyDatabase()

        val database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        // The opening happens here, at writableDatabase; the second test shows that a migration
        // error is raised at this call.
        val db = database.openHelper.writableDatabase

        assertEquals(AppDatabase.VERSION, db.version)
        assertTrue("subtitleSelectId" in db.columns("SHORT_TV_PLAY"))
        assertTrue("ops" in db.columns("VIDEO_DETAIL_PLAY"))
        assertTrue(db.columns("home_preferences_interval_time").isNotEmpty())

        val download = db.columns("download_table")
        // download_table loses ugcVideoContentType and gains kidId, ugcVideoId and
        // ugcVideoIsVertical.
        assertFalse("ugcVideoContentType" in download)
        assertTrue(listOf("kidId", "ugcVideoId", "ugcVideoIsVertical").all { it in download })
        db.query("SELECT name, progress, ugcVideoIsVertical FROM download_table WHERE url = ?", arrayOf("http://host/a.mp4")).use { c ->
            assertTrue(c.moveToFirst())
            assertEquals("Episode 1", c.getString(0))
            assertEquals(42, c.getInt(1))
            // The legacy name and a progress of 42 survive, and the added ugcVideoIsVertical
            // column reads 0.
            assertEquals(0, c.getInt(2))
        }

        // Keyed by collection only now: the newest row of the collection is the one kept.
        val ugc = db.columns("ugc_video_detail_play")
        // Keeps only the columns with pk above 0, that is, the primary key columns.
        assertEquals(listOf("collectionId"), ugc.filterValues { it > 0 }.keys.toList())
        // ugcVideoIsVertical is dropped from this table even though both legacy rows set it to 1.
        assertFalse("ugcVideoIsVertical" in ugc)
        db.query("SELECT ugcVideoId, title FROM ugc_video_detail_play").use { c ->
            assertEquals(1, c.count)
            assertTrue(c.moveToFirst())
            assertEquals("v2", c.getString(0))
            assertEquals("newer", c.getString(1))
        }
        database.close()
    }

    @Test
    fun aLegacyUgcTableOfAnUnknownKeyStopsTheOpeningAndLeavesTheFileAsItWas() {
        // Writes a ugc table keyed by ugcVideoId alone instead of collectionId and ugcVideoId.
        writeLegacyDatabase(ugcKey = "ugcVideoId")

        val database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        val error = assertThrows(IllegalStateException::class.java) { database.openHelper.writableDatabase }
        assertTrue(error.message!!.contains("Unsupported legacy UGC primary keys"))
        // Closes the AppDatabase before the file is opened directly below.
        database.close()

        val file = RuntimeEnvironment.getApplication().getDatabasePath(AppDatabase.NAME)
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            assertEquals(AppDatabase.LEGACY_VERSION, db.version)
            db.rawQuery("PRAGMA table_info(download_table)", null).use { c ->
                val names = buildList { while (c.moveToNext()) add(c.getString(c.getColumnIndexOrThrow("name"))) }
                assertTrue("ugcVideoContentType" in names)
                assertFalse("kidId" in names)
            }
        }
    }
}
