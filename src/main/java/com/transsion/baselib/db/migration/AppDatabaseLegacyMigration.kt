package com.transsion.baselib.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Accepted primary-key shapes for ugc_video_detail_play, compared by list equality, so both names
 * and key order must match exactly.
 */
private val primaryKeyCollectionOnly = listOf("collectionId")
/**
 * The older composite-key shape. migrateUgcTables collapses it to collectionId alone. Any key
 * shape other than this one or primaryKeyCollectionOnly makes the migration throw.
 */
private val primaryKeyCollectionAndVideo = listOf("collectionId", "ugcVideoId")

/**
 * Adds each listed column only when it is absent, so running this again over an already upgraded
 * database adds nothing and the interval table is left alone. SQLite matches table names without
 * regard to case, so "DOWNLOAD_TABLE" here and "download_table" in migrateUgcTables reach the same
 * table.
 */
fun SupportSQLiteDatabase.applyLegacySchemaMigration() {
    addColumnIfMissing("SHORT_TV_PLAY", "subtitleSelectId", "TEXT")
    addColumnIfMissing("VIDEO_DETAIL_PLAY", "ops", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoCollectionId", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoId", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoPosition", "INTEGER")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoType", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoName", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoCollectionName", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "subtitleIdType", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoTrackId", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoParentVideoId", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoParentTrackId", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoEpTitle", "TEXT")
    // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, so existing
    // rows all receive 0 here.
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcVideoIsVertical", "INTEGER NOT NULL DEFAULT 0")
    addColumnIfMissing("DOWNLOAD_TABLE", "originData", "TEXT")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcCateLev1Id", "INTEGER")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcCateLev2Id", "INTEGER")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcCateLev3Id", "INTEGER")
    addColumnIfMissing("DOWNLOAD_TABLE", "ugcCateLev4Id", "INTEGER")
    addColumnIfMissing("DOWNLOAD_TABLE", "kidId", "TEXT")
    addColumnIfMissing("ugc_video_detail_play", "uid", "TEXT")
    addColumnIfMissing("ugc_video_detail_play", "userName", "TEXT")
    addColumnIfMissing("ugc_video_detail_play", "userAvatar", "TEXT")
    addColumnIfMissing("ugc_video_detail_play", "description", "TEXT")
    addColumnIfMissing("ugc_video_detail_play", "videoStyle", "TEXT")
    addColumnIfMissing("ugc_video_detail_play", "cateLev1Id", "INTEGER")
    addColumnIfMissing("ugc_video_detail_play", "cateLev2Id", "INTEGER")
    addColumnIfMissing("ugc_video_detail_play", "cateLev3Id", "INTEGER")
    addColumnIfMissing("ugc_video_detail_play", "cateLev4Id", "INTEGER")
    addColumnIfMissing("ugc_video_detail_play", "kidId", "TEXT")
    // Uses CREATE TABLE IF NOT EXISTS, so it is a no-op when the table already exists, whatever
    // columns that table currently has.
    createHomePreferencesIntervalTable()
}

/**
 * Rebuilds each UGC table only when its current schema differs from the target one. The download
 * table's rebuild is triggered solely by the presence of ugcVideoContentType, which the rebuilt
 * schema does not contain and therefore drops.
 */
fun SupportSQLiteDatabase.migrateUgcTables() {
    if (hasColumn("download_table", "ugcVideoContentType")) {
        recreateDownloadTable()
    }

    // An empty list results when the table reports no key columns, and the check below then throws
    // for it.
    val primaryKeys = getPrimaryKeyColumns("ugc_video_detail_play")
    val hasLegacyVerticalColumn = hasColumn("ugc_video_detail_play", "ugcVideoIsVertical")
    // Already in the current shape: keyed by collectionId only and without the legacy column.
    if (primaryKeys != primaryKeyCollectionOnly || hasLegacyVerticalColumn) {
        // Throws IllegalStateException for any key shape not listed, e.g. [ugcVideoId] or
        // [collectionId, position], leaving the database unchanged by this step.
        check(primaryKeys == primaryKeyCollectionOnly || primaryKeys == primaryKeyCollectionAndVideo) {
            "Unsupported legacy UGC primary keys: $primaryKeys"
        }
        // Also runs when the key is already [collectionId] but ugcVideoIsVertical is still
        // present, because the rebuilt schema omits that column.
        rebuildUgcVideoDetailPlay()
    }
}

fun SupportSQLiteDatabase.createHomePreferencesIntervalTable() {
    execSQL(
        """
        CREATE TABLE IF NOT EXISTS home_preferences_interval_time (
            id TEXT NOT NULL,
            showTime INTEGER NOT NULL,
            closeTime INTEGER NOT NULL,
            chooseTime INTEGER NOT NULL,
            showIntervalSeconds INTEGER NOT NULL,
            closeIntervalSeconds INTEGER NOT NULL,
            chooseIntervalSeconds INTEGER NOT NULL,
            PRIMARY KEY(id)
        )
        """.trimIndent()
    )
}

/**
 * columnDefinition is inserted verbatim after the quoted column name, so it can carry constraints
 * and defaults such as "INTEGER NOT NULL DEFAULT 0".
 */
fun SupportSQLiteDatabase.addColumnIfMissing(
    tableName: String,
    columnName: String,
    columnDefinition: String,
) {
    if (!hasColumn(tableName, columnName)) {
        // ALTER TABLE fails if tableName does not exist, because hasColumn reports false for an
        // unknown table and the ADD COLUMN is then attempted.
        execSQL("ALTER TABLE `$tableName` ADD COLUMN `$columnName` $columnDefinition")
    }
}

/**
 * Returns names in the table's declared column order. rebuildTable relies on this to build
 * matching column lists.
 */
private fun SupportSQLiteDatabase.getColumnNames(tableName: String): List<String> {
    return buildList {
        // use closes the cursor even on the early return below. That return leaves the whole
        // function because buildList and use are inline.
        query("PRAGMA table_info(`$tableName`)").use { cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            // A result without a "name" column yields an empty list rather than an exception.
            if (nameIndex < 0) return emptyList()
            while (cursor.moveToNext()) {
                add(cursor.getString(nameIndex))
            }
        }
    }
}

// Primary key columns in key order (the "pk" column of table_info is 1-based, 0 for non-key columns).
private fun SupportSQLiteDatabase.getPrimaryKeyColumns(tableName: String): List<String> {
    // Collects (pk, name) pairs and then sorts by pk. For example, a table declaring ugcVideoId
    // before collectionId with PRIMARY KEY(collectionId, ugcVideoId) reports pk 2 and 1 and yields
    // [collectionId, ugcVideoId].
    return buildList {
        query("PRAGMA table_info(`$tableName`)").use { cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            val primaryKeyIndex = cursor.getColumnIndex("pk")
            // Both column indexes must be present, otherwise no key columns are reported.
            if (nameIndex < 0 || primaryKeyIndex < 0) return emptyList()
            while (cursor.moveToNext()) {
                val keyOrder = cursor.getInt(primaryKeyIndex)
                if (keyOrder > 0) {
                    add(keyOrder to cursor.getString(nameIndex))
                }
            }
        }
    }.sortedBy { it.first }
        .map { it.second }
}

/**
 * Scans table_info row by row and stops at the first exact, case-sensitive name match. An unknown
 * table gives no rows and therefore false.
 */
private fun SupportSQLiteDatabase.hasColumn(
    tableName: String,
    columnName: String,
): Boolean {
    query("PRAGMA table_info(`$tableName`)").use { cursor ->
        val nameIndex = cursor.getColumnIndex("name")
        if (nameIndex < 0) return false
        while (cursor.moveToNext()) {
            // Kotlin string equality, so a column whose name differs only in letter case does not
            // count as present here.
            if (cursor.getString(nameIndex) == columnName) {
                return true
            }
        }
    }
    return false
}

// Creates the new table, copies the columns both tables share, then swaps the new table in.
private fun SupportSQLiteDatabase.rebuildTable(
    tableName: String,
    newTableName: String,
    createSql: String,
    orderBySql: String = "",
) {
    // Removes a leftover copy from a run that stopped partway, so the CREATE below starts from an
    // empty table.
    execSQL("DROP TABLE IF EXISTS `$newTableName`")
    execSQL(createSql)

    // Read after creation so that the target's real column list, not the SQL text, decides what is
    // copied.
    val sourceColumns = getColumnNames(tableName)
    val targetColumns = getColumnNames(newTableName)
    // Keeps target order and drops source-only columns. Target-only columns get their default or
    // NULL, so a NOT NULL target column without a DEFAULT must already exist in the source or the
    // insert fails.
    val copiedColumns = targetColumns.filter { it in sourceColumns }
    if (copiedColumns.isNotEmpty()) {
        val columnList = copiedColumns.joinToString(",") { "`$it`" }
        execSQL(
            "INSERT OR REPLACE INTO `$newTableName` ($columnList) " +
                "SELECT $columnList FROM `$tableName`$orderBySql"
        )
    }

    // Dropping the old table also drops its indexes and triggers. Only what createSql defines
    // exists after the rename.
    execSQL("DROP TABLE `$tableName`")
    execSQL("ALTER TABLE `$newTableName` RENAME TO `$tableName`")
}

/**
 * Rebuilds download_table keyed by url. Any source column not listed here, such as
 * ugcVideoContentType, is discarded.
 */
private fun SupportSQLiteDatabase.recreateDownloadTable() {
    rebuildTable(
        tableName = "download_table",
        newTableName = "download_table_new",
        createSql = """
            CREATE TABLE IF NOT EXISTS `download_table_new` (
                `url` TEXT NOT NULL,
                `resourceId` TEXT,
                `name` TEXT,
                `cover` TEXT,
                `size` INTEGER,
                `postId` TEXT,
                `sizeFormat` TEXT,
                `path` TEXT,
                `duration` INTEGER,
                `updateTimeStamp` INTEGER,
                `progress` INTEGER NOT NULL,
                `supportRanges` INTEGER NOT NULL,
                `status` INTEGER NOT NULL,
                `type` INTEGER NOT NULL,
                `readProgress` INTEGER NOT NULL,
                `createAt` INTEGER NOT NULL,
                `isRead` INTEGER NOT NULL,
                `episode` INTEGER NOT NULL,
                `ep` INTEGER NOT NULL,
                `se` INTEGER NOT NULL,
                `resolution` INTEGER NOT NULL,
                `resourcePosition` INTEGER NOT NULL,
                `multiresolution` INTEGER NOT NULL,
                `videoWidth` INTEGER NOT NULL,
                `videoHeight` INTEGER NOT NULL,
                `downloadErrorCount` INTEGER NOT NULL,
                `subtitleStarted` INTEGER NOT NULL,
                `subjectId` TEXT,
                `pageFrom` TEXT,
                `lastPageFrom` TEXT,
                `subjectName` TEXT,
                `lastPlayTimeStamp` INTEGER NOT NULL,
                `fileType` INTEGER NOT NULL,
                `totalEpisode` INTEGER NOT NULL,
                `uploadBy` TEXT,
                `sourceUrl` TEXT,
                `urlCreateAt` INTEGER NOT NULL,
                `subtitleSelectId` TEXT,
                `taskId` TEXT,
                `sessionTime` INTEGER NOT NULL,
                `reportStatus` INTEGER NOT NULL,
                `downloadHeaderSize` INTEGER NOT NULL,
                `rootPath` TEXT,
                `rootPathType` INTEGER NOT NULL,
                `thumbnail` TEXT,
                `averageHueLight` TEXT,
                `isTransferFailed` INTEGER NOT NULL,
                `isClosedTransferFailed` INTEGER NOT NULL,
                `subjectType` INTEGER NOT NULL,
                `genre` TEXT,
                `subjectDurationSeconds` INTEGER,
                `currentDubLanName` TEXT,
                `currentDubLanCode` TEXT,
                `ops` TEXT,
                `restrictLevel` TEXT,
                `releaseDate` TEXT,
                `countryName` TEXT,
                `seNum` INTEGER,
                `subtitles` TEXT,
                `imdbRate` TEXT,
                `lastAdStartTimeStamp` INTEGER,
                `lastAdEndTimeStamp` INTEGER,
                `subtitleIdType` TEXT,
                `ugcVideoCollectionId` TEXT,
                `ugcVideoId` TEXT,
                `ugcVideoName` TEXT,
                `ugcVideoCollectionName` TEXT,
                `ugcVideoPosition` INTEGER,
                `ugcVideoType` TEXT,
                `ugcCateLev1Id` INTEGER,
                `ugcCateLev2Id` INTEGER,
                `ugcCateLev3Id` INTEGER,
                `ugcCateLev4Id` INTEGER,
                `ugcVideoTrackId` TEXT,
                `ugcVideoParentVideoId` TEXT,
                `ugcVideoParentTrackId` TEXT,
                `ugcVideoEpTitle` TEXT,
                `ugcVideoIsVertical` INTEGER NOT NULL,
                `originData` TEXT,
                `kidId` TEXT,
                PRIMARY KEY(`url`)
            )
        """.trimIndent(),
    )
}

/**
 * Rebuilds ugc_video_detail_play keyed by collectionId only. Sorting the copy by timeStamp, then
 * rowid, makes the latest row per collection survive, with ties going to the higher rowid.
 */
private fun SupportSQLiteDatabase.rebuildUgcVideoDetailPlay() {
    rebuildTable(
        tableName = "ugc_video_detail_play",
        newTableName = "ugc_video_detail_play_new",
        createSql = """
            CREATE TABLE IF NOT EXISTS `ugc_video_detail_play_new` (
                `collectionId` TEXT NOT NULL,
                `ugcVideoId` TEXT NOT NULL,
                `progress` INTEGER NOT NULL,
                `title` TEXT,
                `coverUrl` TEXT,
                `thumbnail` TEXT,
                `position` INTEGER NOT NULL,
                `type` TEXT,
                `cateLev1Id` INTEGER,
                `cateLev2Id` INTEGER,
                `cateLev3Id` INTEGER,
                `cateLev4Id` INTEGER,
                `timeStamp` INTEGER NOT NULL,
                `subtitleSelectId` TEXT,
                `totalDuration` INTEGER,
                `subjectDurationSeconds` INTEGER,
                `averageHueLight` TEXT,
                `subjectType` INTEGER,
                `hasDelete` INTEGER NOT NULL,
                `playMode` TEXT NOT NULL,
                `downloadUrl` TEXT,
                `downloadResid` TEXT,
                `downloadFilePath` TEXT,
                `downloadSize` INTEGER NOT NULL,
                `lastAdStartTimeStamp` INTEGER,
                `lastAdEndTimeStamp` INTEGER,
                `rewardPlayed` INTEGER NOT NULL,
                `rewardUnlock` INTEGER NOT NULL,
                `rewardFree` INTEGER NOT NULL,
                `ops` TEXT,
                `uid` TEXT,
                `userName` TEXT,
                `userAvatar` TEXT,
                `description` TEXT,
                `videoStyle` TEXT,
                `kidId` TEXT,
                PRIMARY KEY(`collectionId`)
            )
        """.trimIndent(),
        orderBySql = " ORDER BY `timeStamp` ASC, rowid ASC",
    )
}
