/*
 * Room database over two tables, the home preferences interval table and the playback record
 * table, with its schema wired by hand. createOpenHelper gives Room's open helper a delegate that
 * creates, drops and checks the tables. When the database opens, the delegate passes it to the
 * invalidation tracker, which watches both tables. playbackRecordDao lazily builds one DAO bound
 * to this database, and clearAllTables empties both tables in one transaction.
 */
package com.transsion.baselib.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.transsion.baselib.db.migration.AppDatabaseLegacyMigrationKt;
import com.transsion.baselib.db.video.PlaybackRecordDao;
import com.transsion.baselib.db.video.PlaybackRecordDao_Impl;
import com.transsion.baselib.db.video.PlaybackRecordTable;
import java.util.HashMap;
import java.util.HashSet;

/** The implementation Room's compiler would generate for {@link AppDatabase} (no annotation processing runs here). */
public final class AppDatabase_Impl extends AppDatabase {
    private static final String TABLE_HOME_PREFERENCES = "home_preferences_interval_time";
    /**
     * Volatile, so a DAO set by one thread is seen fully built by the others under the
     * double-checked lock below.
     */
    private volatile PlaybackRecordDao playbackRecordDao;

    /**
     * Double-checked locking: after the first call, later calls skip the lock, and racing first
     * callers still end up sharing one PlaybackRecordDao_Impl.
     */
    @Override
    public PlaybackRecordDao playbackRecordDao() {
        if (playbackRecordDao == null) {
            synchronized (this) {
                if (playbackRecordDao == null) playbackRecordDao = new PlaybackRecordDao_Impl(this);
            }
        }
        return playbackRecordDao;
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // The delegate carries AppDatabase.VERSION; Room's open helper compares it with the file's
        // version when deciding to create, migrate or drop and recreate.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(AppDatabase.VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Builds the home preferences table through the shared migration helper, then the
                // playback record table from its own CREATE IF NOT EXISTS statement.
                AppDatabaseLegacyMigrationKt.createHomePreferencesIntervalTable(db);
                db.execSQL(PlaybackRecordTable.CREATE_SQL);
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // IF EXISTS lets a drop run on a file where either table was never created.
                db.execSQL("DROP TABLE IF EXISTS `" + TABLE_HOME_PREFERENCES + "`");
                db.execSQL("DROP TABLE IF EXISTS `" + PlaybackRecordTable.TABLE + "`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The opened database must reach the invalidation tracker here; without this,
                // observers of either table would never hear of writes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Expected shape: id is TEXT NOT NULL and the only primary key column (position
                // 1); the six time and interval columns are INTEGER NOT NULL and outside the key.
                final HashMap<String, TableInfo.Column> columns = new HashMap<>(7);
                columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                for (String name : new String[]{"showTime", "closeTime", "chooseTime", "showIntervalSeconds", "closeIntervalSeconds", "chooseIntervalSeconds"}) {
                    columns.put(name, new TableInfo.Column(name, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                }
                final TableInfo expected = new TableInfo(TABLE_HOME_PREFERENCES, columns, new HashSet<>(0), new HashSet<>(0));
                final TableInfo existing = TableInfo.read(db, TABLE_HOME_PREFERENCES);
                // Any difference in a column's type, nullability or key position fails the check;
                // the message shows the expected and found layouts side by side.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, TABLE_HOME_PREFERENCES + "\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5b0f2c8e4a7d41c39e6a1f0d2b8c7e31", "8e1f6a2d3c4b5a69788796a5b4c3d2e1");
        final SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openCallback).build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views; only the two named
        // tables are watched.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLE_HOME_PREFERENCES, PlaybackRecordTable.TABLE);
    }

    @Override
    public void clearAllTables() {
        // Room does this work on the calling thread, so calling it from the main thread throws.
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both DELETEs commit together; if one throws, endTransaction in finally runs without the
        // success mark, so neither deletion is kept.
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `" + TABLE_HOME_PREFERENCES + "`");
            db.execSQL("DELETE FROM `" + PlaybackRecordTable.TABLE + "`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
