/*
 * Implements RewardDatabase on Room with one table, reward, in the same shape as
 * PurchaseDatabase_Impl: a RoomOpenHelper delegate creates, drops, validates and opens the table,
 * the invalidation tracker watches it, clearAllTables empties and compacts it, and rewardDao
 * lazily builds one RewardDao_Impl. Room verifies on each open that room_master_table holds the
 * first hash passed to RoomOpenHelper.
 */
package com.cybelio.android;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "DefaultFileTemplate"})
public final class RewardDatabase_Impl extends RewardDatabase {
    // volatile so the unlocked check in rewardDao never sees a partly built DAO.
    private volatile RewardDao _rewardDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 here must match the @Database version; the helper compares it with the version
        // stored in the file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The key (owner, created) allows one reward per owner per created value; a second
                // reward for the same owner at the same created value collides with the first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reward` (`owner` TEXT NOT NULL, `created` INTEGER NOT NULL, `expiry` INTEGER NOT NULL, PRIMARY KEY(`owner`, `created`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on fixed id 42 keeps a single identity row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9e7c5a3b1d2f4e6a8c0b2d4f6a8c0e12')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `reward`");
                // Each registered callback hears of the destructive wipe; none is called when
                // mCallbacks is null.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and tracking started before user onOpen callbacks, so
                // their queries work.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>();
                _columns.put("owner", new TableInfo.Column("owner", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // created is key position 2 after owner, expiry sits outside the key at 0, and all
                // three columns are not-null, as in the CREATE statement.
                _columns.put("created", new TableInfo.Column("created", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _info = new TableInfo("reward", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Any mismatch with the file, such as a missing or retyped column, makes Room
                // reject it with both descriptions.
                final TableInfo _existing = TableInfo.read(_db, "reward");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "reward(com.cybelio.android.Reward).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "9e7c5a3b1d2f4e6a8c0b2d4f6a8c0e12", "1b3d5f7a9c0e2a4c6e8a0c2e4a6c8e01");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only writes to reward notify observers; there are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reward");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread because the work below blocks on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `reward`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run even if the delete failed; VACUUM is skipped while an
            // outer transaction remains open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    RewardDao rewardDao() {
        // Fast path once built; the second check inside synchronized keeps two threads from each
        // creating a DAO.
        if (_rewardDao != null) {
            return _rewardDao;
        } else {
            synchronized (this) {
                if (_rewardDao == null) {
                    _rewardDao = new RewardDao_Impl(this);
                }
                return _rewardDao;
            }
        }
    }
}
