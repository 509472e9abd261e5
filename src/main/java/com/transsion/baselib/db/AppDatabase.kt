package com.transsion.baselib.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.transsion.baselib.db.migration.applyLegacySchemaMigration
import com.transsion.baselib.db.migration.migrateUgcTables
import com.transsion.baselib.db.video.PlaybackRecordDao
import com.transsion.baselib.db.video.PlaybackRecordTable

/**
 * The app's Room database. Room builds it from [AppDatabase_Impl] (what Room's compiler would
 * generate); a database of the legacy version is brought up to date by [MIGRATION_LEGACY].
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun playbackRecordDao(): PlaybackRecordDao

    companion object {
        const val NAME = "app_database"
        const val LEGACY_VERSION = 1
        const val VERSION = 2

        /** Adds the columns and tables the legacy schema lacks, then rebuilds the UGC tables; adds the playback records. */
        val MIGRATION_LEGACY = object : Migration(LEGACY_VERSION, VERSION) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.applyLegacySchemaMigration()
                db.migrateUgcTables()
                db.execSQL(PlaybackRecordTable.CREATE_SQL)
            }
        }

        @Volatile
        private var instance: AppDatabase? = null
        private var instanceContext: Context? = null

        /** One database per application (a new application, as in each test, gets its own). */
        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            instance?.takeIf { instanceContext === app }
                ?: Room.databaseBuilder(app, AppDatabase::class.java, NAME)
                    .addMigrations(MIGRATION_LEGACY)
                    .build()
                    .also { instance = it; instanceContext = app }
        }
    }
}
