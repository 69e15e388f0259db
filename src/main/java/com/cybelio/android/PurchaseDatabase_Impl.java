/*
 * Implements PurchaseDatabase on Room with one table, purchase. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, validates and opens that table,
 * createInvalidationTracker watches it for change notifications, clearAllTables empties it, and
 * purchaseDao lazily builds one PurchaseDao_Impl per database. Room calls the two create methods
 * while building the database, and the delegate callbacks run later, when the file is created,
 * migrated or opened. On each open Room checks that the hash stored in room_master_table matches
 * the first hash given to RoomOpenHelper.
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
public final class PurchaseDatabase_Impl extends PurchaseDatabase {
    // volatile so a thread taking the unlocked fast path in purchaseDao sees a fully built DAO.
    private volatile PurchaseDao _purchaseDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries schema version 1, matching the @Database version; the helper
        // compares it with the version stored in the file to choose between create, migrate and
        // plain open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The key (owner, token, orderId) keeps one row per owner, token and order, so one
                // token may sit under two owners. Types and NOT NULL flags here must match
                // onValidateSchema, or validation rejects the table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase` (`owner` TEXT NOT NULL, `token` TEXT NOT NULL, `orderId` TEXT NOT NULL, `createTs` INTEGER NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, `slots` INTEGER NOT NULL, `term` TEXT, `skuType` TEXT, `sku` TEXT, `consumedStatus` INTEGER NOT NULL, `validated` INTEGER NOT NULL, `renewable` INTEGER NOT NULL, `error` INTEGER NOT NULL, PRIMARY KEY(`owner`, `token`, `orderId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Fixed id 42 with INSERT OR REPLACE keeps exactly one identity row, which later
                // opens compare against.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a0d4b8e2f1c4a9d8b7e6f5a4b3c2d10')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `purchase`");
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
                // Stores this connection and starts change tracking before user onOpen callbacks
                // run, so queries they issue go through a ready database.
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
                // Arguments are name, SQL type, not-null, then position in the primary key: 1 to 3
                // for owner, token and orderId, 0 for every column outside it.
                _columns.put("owner", new TableInfo.Column("owner", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("token", new TableInfo.Column("token", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("createTs", new TableInfo.Column("createTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("slots", new TableInfo.Column("slots", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // term, skuType and sku are the only nullable columns, matching the CREATE
                // statement where they lack NOT NULL.
                _columns.put("term", new TableInfo.Column("term", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("skuType", new TableInfo.Column("skuType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("consumedStatus", new TableInfo.Column("consumedStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("validated", new TableInfo.Column("validated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("renewable", new TableInfo.Column("renewable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("error", new TableInfo.Column("error", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _info = new TableInfo("purchase", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Reads the columns, foreign keys and indices actually in the file; any
                // difference, for example an extra column or changed nullability, fails validation
                // and Room reports both descriptions.
                final TableInfo _existing = TableInfo.read(_db, "purchase");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "purchase(com.cybelio.android.Purchase).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6a0d4b8e2f1c4a9d8b7e6f5a4b3c2d10", "c4f2a7e9b1d34c6a8e0f1b2c3d4e5f60");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory from the builder creates the helper for the file name given to
        // Room.databaseBuilder, with this callback driving create and migrate.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Empty shadow-table and view maps mean only direct writes to purchase notify observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "purchase");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the delete, checkpoint and VACUUM below block on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `purchase`");
            // Marking success before endTransaction commits the delete; an exception skips it and
            // the delete rolls back.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction closes, a full WAL checkpoint moves the deletions into the
            // main file; VACUUM then shrinks it, skipped while an outer transaction is open
            // because SQLite refuses VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    PurchaseDao purchaseDao() {
        // Fast path without locking once set; the check repeated inside synchronized stops two
        // threads from each building a DAO.
        if (_purchaseDao != null) {
            return _purchaseDao;
        } else {
            synchronized (this) {
                if (_purchaseDao == null) {
                    _purchaseDao = new PurchaseDao_Impl(this);
                }
                return _purchaseDao;
            }
        }
    }
}
