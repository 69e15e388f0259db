/*
 * Concrete Room database behind ContactDatabase. It builds the SQLite open helper, whose callback
 * creates the contact table and its four indices. The same callback checks an existing table
 * against the expected columns and indices, and drops the table on destructive migration. Change
 * tracking is registered for the contact table only. clearAllTables empties it off the main
 * thread, and contactDao lazily creates a single DAO shared by all callers.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "DefaultFileTemplate"})
public final class ContactDatabase_Impl extends ContactDatabase {
    // volatile so that the unlocked read in contactDao sees a fully constructed DAO once another
    // thread has assigned it.
    private volatile ContactDao _contactDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 7 equals the @Database version on ContactDatabase. The first hash
        // string passed below is the same value that createAllTables writes into
        // room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every primitive field of Contact becomes a NOT NULL column. Only name, a String
                // without @NonNull, may be NULL, and owner and target form the primary key in that
                // order.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`owner` TEXT NOT NULL, `target` TEXT NOT NULL, `name` TEXT, `connectedServer` INTEGER NOT NULL, `obtainedAccess` INTEGER NOT NULL, `giveAccess` INTEGER NOT NULL, `block` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` INTEGER NOT NULL, `locationUpdated` INTEGER NOT NULL, `locationRequest` INTEGER NOT NULL, PRIMARY KEY(`owner`, `target`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_owner_block_obtainedAccess` ON `contact` (`owner`, `block`, `obtainedAccess`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_owner_target_locationUpdated` ON `contact` (`owner`, `target`, `locationUpdated`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_owner_giveAccess` ON `contact` (`owner`, `giveAccess`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_owner_obtainedAccess` ON `contact` (`owner`, `obtainedAccess`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id keeps exactly one identity row, however often
                // this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '57ea6e6467b406ae88977cc282eef064')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Callbacks learn of the destructive migration only after the table is dropped.
                _db.execSQL("DROP TABLE IF EXISTS `contact`");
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
                // The open database is stored before the invalidation tracker is initialized and
                // before any user callback runs.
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
                // Expected schema. The fourth Column argument is the primary-key position: 1 for
                // owner and 2 for target, matching PRIMARY KEY(owner, target), and 0 for columns
                // outside the key.
                final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(12);
                _columnsContact.put("owner", new TableInfo.Column("owner", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("target", new TableInfo.Column("target", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("connectedServer", new TableInfo.Column("connectedServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("obtainedAccess", new TableInfo.Column("obtainedAccess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("giveAccess", new TableInfo.Column("giveAccess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("block", new TableInfo.Column("block", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("accuracy", new TableInfo.Column("accuracy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("locationUpdated", new TableInfo.Column("locationUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContact.put("locationRequest", new TableInfo.Column("locationRequest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(4);
                _indicesContact.add(new TableInfo.Index("index_contact_owner_block_obtainedAccess", false, Arrays.asList("owner", "block", "obtainedAccess")));
                _indicesContact.add(new TableInfo.Index("index_contact_owner_target_locationUpdated", false, Arrays.asList("owner", "target", "locationUpdated")));
                _indicesContact.add(new TableInfo.Index("index_contact_owner_giveAccess", false, Arrays.asList("owner", "giveAccess")));
                _indicesContact.add(new TableInfo.Index("index_contact_owner_obtainedAccess", false, Arrays.asList("owner", "obtainedAccess")));
                final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
                final TableInfo _existingContact = TableInfo.read(_db, "contact");
                // The schema read from disk must match every column and index; on a mismatch the
                // result is invalid and carries both descriptions.
                if (!_infoContact.equals(_existingContact)) {
                    return new RoomOpenHelper.ValidationResult(false, "contact(com.cybelio.android.Contact).\n"
                            + " Expected:\n" + _infoContact + "\n"
                            + " Found:\n" + _existingContact);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "57ea6e6467b406ae88977cc282eef064", "52a29d6cd22892eaa8246e05ed5a5908");
        // The helper opens the database file named in the configuration and runs the callback
        // above on create, migrate and open.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so only contact is tracked for change
        // notifications.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact");
    }

    @Override
    public void clearAllTables() {
        // Fails fast when called on the main thread, because the delete and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs inside a transaction that the finally block always ends, even when
            // the delete throws.
            _db.execSQL("DELETE FROM `contact`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint comes first. VACUUM then runs only when no outer transaction
            // is open, because SQLite refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    ContactDao contactDao() {
        // Double-checked locking: after the first call the DAO is returned without locking, and
        // only the first callers synchronize to create it.
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized (this) {
                if (_contactDao == null) {
                    _contactDao = new ContactDao_Impl(this);
                }
                return _contactDao;
            }
        }
    }
}
