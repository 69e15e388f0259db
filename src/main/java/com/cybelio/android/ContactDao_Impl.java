/*
 * Stores and reads rows of the contact table through Android Room. Each row is addressed in the
 * single-row statements by an owner and a target string, and carries a display name, a
 * server-connection flag, long-valued access, block and location-request columns, and a last known
 * location. Insert binds every column of a Contact through an insertion adapter. Each update or
 * delete method acquires its own reusable statement, binds arguments in placeholder order, runs it
 * inside a transaction and releases the statement afterwards. Reads fill a pooled query, resolve
 * the twelve column indexes once, then map each cursor row into a Contact using a constructor plus
 * nine setters. Several readers split the rows with a nonzero access value into an active window
 * (the first maxAccess rows by that value) and an inactive remainder, so the halves line up only
 * when both receive the same maxAccess.
 */
package com.cybelio.android;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one database handle plus a fixed set of reusable statements, all created in the
 * constructor and never reassigned, so one instance can serve every call. Each write method
 * returns its statement through release in a finally block, so the next call can acquire it again
 * even after a failed update.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  // Database every statement and query runs against; each method first checks it is not inside a
  // suspending transaction, then opens either its own transaction (writes) or a cursor (reads) on
  // it.
  private final RoomDatabase __db;

  // Binds all twelve columns of a Contact into an INSERT OR IGNORE statement; only insert uses it.
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  // Each of the following fields wraps one fixed UPDATE or DELETE text. Acquire returns a compiled
  // statement that is reused between calls, and every method that uses one binds all of its
  // placeholders before executing, so nothing left over from an earlier call is ever read.
  private final SharedSQLiteStatement __preparedStmtOfUpdateContactDisconnected;

  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConnected;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNameOnly;

  private final SharedSQLiteStatement __preparedStmtOfResetGiveAccess;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGiveAccess;

  private final SharedSQLiteStatement __preparedStmtOfResetObtainedAccess;

  private final SharedSQLiteStatement __preparedStmtOfUpdateObtainedAccess;

  private final SharedSQLiteStatement __preparedStmtOfUpdateObtainedAccessWithLocation;

  // Unlike the other location writer, this statement only changes a row whose stored
  // locationUpdated is older than the incoming one; see updateLocation for a worked case.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLocation;

  private final SharedSQLiteStatement __preparedStmtOfResetBlock;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBlock;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUnBlock;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBlockDisconnected;

  private final SharedSQLiteStatement __preparedStmtOfUpdateContactDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLocationRequest;

  private final SharedSQLiteStatement __preparedStmtOfPurge;

  // Builds the insertion adapter and all seventeen shared statements up front, each holding only
  // its SQL text until first acquired, so construction does no database work beyond keeping the
  // handle.
  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means that if the new row breaks a uniqueness or primary-key constraint on
        // contact, SQLite skips it without error and the stored row keeps all its values, so
        // insert cannot refresh an existing contact; the update methods below do that. The twelve
        // placeholders are filled by position in bind, so the column list and the bind indexes
        // must change together.
        return "INSERT OR IGNORE INTO `contact` (`owner`,`target`,`name`,`connectedServer`,`obtainedAccess`,`giveAccess`,`block`,`latitude`,`longitude`,`accuracy`,`locationUpdated`,`locationRequest`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 12 in the same order as the column list above. Absent strings
      // become SQL NULL, the flag becomes 1 or 0, and the numeric fields are bound unchanged.
      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        if (value.getOwner() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOwner());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTarget());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; every reader below turns
        // any nonzero stored value back into true.
        _tmp = value.isConnectedServer() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getObtainedAccess());
        stmt.bindLong(6, value.getGiveAccess());
        stmt.bindLong(7, value.getBlock());
        // Latitude and longitude are floats widened to double for binding. The widening is exact
        // and SQLite stores REAL as a double, so reading them back with getFloat returns the same
        // float; for example, 48.8566f comes back as 48.8566f.
        stmt.bindDouble(8, value.getLatitude());
        stmt.bindDouble(9, value.getLongitude());
        // accuracy is an int but is bound through bindLong like the other long columns, so it is
        // stored as a 64-bit integer and read back with getInt.
        stmt.bindLong(10, value.getAccuracy());
        stmt.bindLong(11, value.getLocationUpdated());
        stmt.bindLong(12, value.getLocationRequest());
      }
    };
    this.__preparedStmtOfUpdateContactDisconnected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears both access values and the connection flag for one owner/target pair, but leaves
        // name, block and every location column untouched.
        final String _query = "UPDATE contact SET giveAccess = 0, obtainedAccess = 0, connectedServer = 0 WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Besides the name, this marks the pair as connected; the name-only statement further down
        // writes the name alone.
        final String _query = "UPDATE contact SET name = ?, connectedServer = 1 WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConnected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact SET connectedServer = 1 WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNameOnly = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact SET name = ? WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetGiveAccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no target condition, so every row belonging to the owner loses its giveAccess value
        // at once; the obtainedAccess and block resets below use the same shape.
        final String _query = "UPDATE contact SET giveAccess = 0 WHERE owner = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGiveAccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact SET giveAccess = ? WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetObtainedAccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact SET obtainedAccess = 0 WHERE owner = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateObtainedAccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact SET obtainedAccess = ? WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateObtainedAccessWithLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes access, connection flag and location in one UPDATE, so a reader never sees the
        // new access value paired with the old position.
        final String _query = "UPDATE contact SET obtainedAccess = ?, connectedServer = 1, latitude = ?, longitude = ?, accuracy = ?, locationUpdated = ? WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The last placeholder receives the same timestamp as the new locationUpdated, so a
        // position is written only when it is strictly newer than the stored one; an equal
        // timestamp is rejected as well.
        final String _query = "UPDATE contact SET latitude = ?, longitude = ?, accuracy = ?, locationUpdated = ? WHERE owner = ? AND target = ? AND locationUpdated < ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetBlock = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact SET block = 0 WHERE owner = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBlock = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Blocking also revokes giveAccess, but obtainedAccess and the connection flag keep their
        // values; the disconnected variant further down clears those too.
        final String _query = "UPDATE contact SET giveAccess = 0, block = ? WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUnBlock = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Also writes obtainedAccess from the caller. Passing 0 for block makes the row visible
        // again to every query that filters on block = 0.
        final String _query = "UPDATE contact SET giveAccess = 0, block = ?, obtainedAccess = ? WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBlockDisconnected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Combines the disconnect and the block statements: both access values and connectedServer
        // go to 0, while block receives the caller's value.
        final String _query = "UPDATE contact SET obtainedAccess = 0, giveAccess = 0, block = ?, connectedServer = 0 WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateContactDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the rows of one pair, while the purge statement below removes every row of
        // an owner.
        final String _query = "DELETE FROM contact WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLocationRequest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact SET locationRequest = ? WHERE owner = ? AND target = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPurge = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contact WHERE owner = ?";
        return _query;
      }
    };
  }

  // Inserts one contact inside its own transaction; if the adapter throws,
  // setTransactionSuccessful is skipped and endTransaction rolls the insert back. A row that
  // conflicts is ignored by the SQL, so in that case the call completes without error and changes
  // nothing.
  @Override
  public void insert(final Contact contact) {
    // Room's check that this blocking call is not made from within a suspending transaction. It
    // runs before any statement is touched, and every method in this class starts with it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled INSERT, calls bind above with this contact, executes it
      // and releases the statement.
      __insertionAdapterOfContact.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Puts one pair into the disconnected state with no access either way. Acquire is matched by
  // release in the finally block, which runs even when the update throws.
  @Override
  public void updateContactDisconnected(final String owner, final String contact) {
    __db.assertNotSuspendingTransaction();
    // Acquire hands out the shared compiled statement, or a separate one if another call is
    // holding it at that moment, so concurrent calls never share bindings.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContactDisconnected.acquire();
    int _argIndex = 1;
    // A null owner is bound as SQL NULL, and owner = NULL is never true in SQL, so such a call
    // updates no rows rather than failing. The same holds for every null key argument in this
    // class.
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    // executeUpdateDelete returns the number of changed rows, which this method discards, so a
    // pair that is not stored is not reported as an error.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before release, so the transaction is closed before the statement is
      // handed back. When setTransactionSuccessful was not reached, the change is rolled back. If
      // an outer transaction is open on the same thread, this one joins it, and a failure here
      // also marks the outer one as failed.
      __db.endTransaction();
      __preparedStmtOfUpdateContactDisconnected.release(_stmt);
    }
  }

  // Placeholder 1 is the new name even though name is the last parameter, because the SET clause
  // comes before the WHERE clause; owner and contact then fill 2 and 3. Setting connectedServer to
  // 1 happens in the same statement, so a renamed pair is always marked connected.
  @Override
  public void updateName(final String owner, final String contact, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateName.release(_stmt);
    }
  }

  // Marks one pair as connected without touching its name or access values; if the pair is not
  // stored, the table is left unchanged.
  @Override
  public void updateConnected(final String owner, final String contact) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConnected.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateConnected.release(_stmt);
    }
  }

  // Same binding order as updateName, but the SQL leaves connectedServer alone, so a rename
  // through this method never flips the connection flag.
  @Override
  public void updateNameOnly(final String owner, final String contact, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNameOnly.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNameOnly.release(_stmt);
    }
  }

  // Clears giveAccess on all of the owner's rows in one statement. For example, with rows (a,b)
  // and (a,c) for owner "a", both drop to 0, after which getGiveCount("a") returns 0 and
  // getGiveActive returns an empty list.
  @Override
  public void resetGiveAccess(final String owner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetGiveAccess.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetGiveAccess.release(_stmt);
    }
  }

  // Writes giveAccessTime for one pair. Any nonzero value makes the row count in getGiveCount and
  // appear in getGiveAll. Its size decides where the row falls in the ascending order that splits
  // getGiveActive from getGiveInactive, smaller values landing in the active window. A value of 0
  // removes the row from all four readers.
  @Override
  public void updateGiveAccess(final String owner, final String contact,
      final long giveAccessTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGiveAccess.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, giveAccessTime);
    _argIndex = 2;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGiveAccess.release(_stmt);
    }
  }

  // Clears obtainedAccess on every row of the owner, which empties getObtainedAll and
  // getObtainedActive and makes isObtainedActive return null for that owner.
  // getObtainedActiveAndSelf may still return the row whose target equals the owner.
  @Override
  public void resetObtainedAccess(final String owner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetObtainedAccess.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetObtainedAccess.release(_stmt);
    }
  }

  // Same shape as updateGiveAccess for the obtained side. The bound value places the row in the
  // ascending order that decides between getObtainedActive and getObtainedInactive.
  @Override
  public void updateObtainedAccess(final String owner, final String contact,
      final long nextObtainedAccessTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateObtainedAccess.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, nextObtainedAccessTime);
    _argIndex = 2;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateObtainedAccess.release(_stmt);
    }
  }

  // Placeholders follow the SET clause, not the parameter list: access at 1, latitude 2, longitude
  // 3, accuracy 4, locationUpdated 5, then owner 6 and contact 7. Unlike updateLocation there is
  // no freshness guard, so an older locationUpdated overwrites a newer stored one here.
  @Override
  public void updateObtainedAccessWithLocation(final String owner, final String contact,
      final long nextObtainedAccessTime, final long locationUpdated, final float latitude,
      final float longitude, final int accuracy) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateObtainedAccessWithLocation.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, nextObtainedAccessTime);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, longitude);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, accuracy);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, locationUpdated);
    _argIndex = 6;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 7;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateObtainedAccessWithLocation.release(_stmt);
    }
  }

  // Writes a position only if it is newer than the stored one, by binding locationUpdated twice:
  // once as the new value (placeholder 4) and once in the guard (placeholder 7). With 1000 stored,
  // a call carrying 900 or 1000 changes nothing, while a call carrying 1200 stores the new
  // coordinates, the accuracy and 1200.
  @Override
  public void updateLocation(final String owner, final String contact, final long locationUpdated,
      final float latitude, final float longitude, final int accuracy) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocation.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, longitude);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, accuracy);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, locationUpdated);
    _argIndex = 5;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 6;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    _argIndex = 7;
    _stmt.bindLong(_argIndex, locationUpdated);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLocation.release(_stmt);
    }
  }

  // Sets block to 0 on all of the owner's rows, so each becomes visible again to getAll and to the
  // obtained queries that require block = 0.
  @Override
  public void resetBlock(final String owner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetBlock.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetBlock.release(_stmt);
    }
  }

  // Binds limit into block and clears giveAccess. Any nonzero limit hides the pair from getAll and
  // the obtained queries and lists it in getBlock; a limit of 0 still clears giveAccess but leaves
  // the row unblocked.
  @Override
  public void updateBlock(final String owner, final String contact, final long limit) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBlock.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, limit);
    _argIndex = 2;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBlock.release(_stmt);
    }
  }

  // Placeholder order is nextBlockTime then obtainedAccess, matching the SET clause, followed by
  // owner and contact. giveAccess is set to 0 by the SQL itself, whatever the arguments are.
  @Override
  public void updateUnBlock(final String owner, final String contact, final long nextBlockTime,
      final long obtainedAccess) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnBlock.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, nextBlockTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, obtainedAccess);
    _argIndex = 3;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 4;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnBlock.release(_stmt);
    }
  }

  // Binds only blockTime; the three zeroed columns are literals in the SQL, so the pair ends with
  // no access either way, no connection and the given block value.
  @Override
  public void updateBlockDisconnected(final String owner, final String contact,
      final long blockTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBlockDisconnected.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, blockTime);
    _argIndex = 2;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBlockDisconnected.release(_stmt);
    }
  }

  // Deletes the row of a single pair; deleting a pair that is not stored is not an error and
  // changes nothing.
  @Override
  public void updateContactDelete(final String owner, final String contact) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContactDelete.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContactDelete.release(_stmt);
    }
  }

  // Stores locationRequest for one pair and changes no other column. No reader in this class
  // filters on this column, so the value only comes back inside the mapped Contact objects.
  @Override
  public void updateLocationRequest(final String owner, final String contact,
      final long locationRequest) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocationRequest.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, locationRequest);
    _argIndex = 2;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (contact == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contact);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLocationRequest.release(_stmt);
    }
  }

  // Deletes every row whose owner matches, across all targets, including any row whose target
  // equals the owner.
  @Override
  public void purge(final String owner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPurge.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPurge.release(_stmt);
    }
  }

  // Returns every stored row for all owners. The SQL has no WHERE or ORDER BY, so the list order
  // is whatever SQLite produces, and an empty table yields an empty list rather than null.
  @Override
  public List<Contact> get() {
    final String _sql = "SELECT * FROM contact";
    // The second argument is the number of arguments the pooled query must hold, 0 here because
    // the SQL has no placeholders; release in the finally block returns the object to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the database with no cancellation signal; the cursor it returns must be
    // closed, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException when a column is missing, so a renamed column fails here instead
      // of mapping the wrong data.
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      // getCount only presizes the list; the loop decides how many items are added.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // The constructor takes name, target and owner in that order, the reverse of the table's
        // column order, so swapping these arguments would silently exchange owner and name.
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        // Any nonzero stored integer reads as connected, matching the 1 or 0 written by insert and
        // the UPDATE statements.
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        // getFloat narrows the stored REAL back to the float type the setters take.
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even when mapping throws, so neither the
      // cursor nor the pooled query is left open.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists one owner's unblocked contacts: rows with a nonzero block are excluded, and getBlock
  // returns those nonzero-block rows instead.
  @Override
  public List<Contact> getAll(final String user) {
    // name IS NULL is 0 for named rows and 1 for unnamed ones, so named contacts come first in
    // name order and unnamed ones last, with ties broken by target. For names "Bo", NULL and "Al",
    // the result is Al, then Bo, then the unnamed row.
    final String _sql = "SELECT * FROM contact WHERE owner = ? AND block = 0 ORDER BY name IS NULL, name, target";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one pair and returns null when it is absent; if several rows matched, only the first
  // would be mapped.
  @Override
  public Contact getContact(final String owner, final String target) {
    final String _sql = "SELECT * FROM contact WHERE owner = ? AND target = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final Contact _result;
      // moveToFirst returns false on an empty cursor, which sends control to the null result.
      if(_cursor.moveToFirst()) {
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _result.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _result.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _result.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _result.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _result.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _result.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _result.setLocationRequest(_tmpLocationRequest);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the owner's blocked contacts, meaning rows whose block value is nonzero as written by
  // updateBlock, updateUnBlock or updateBlockDisconnected. Named rows come first, in name order.
  @Override
  public List<Contact> getBlock(final String owner) {
    final String _sql = "SELECT * FROM contact WHERE owner = ? AND block <> 0 ORDER BY name IS NULL, name, owner";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most maxAccess of the owner's rows with nonzero giveAccess: the inner query keeps
  // the ones with the smallest giveAccess, and the outer query reorders the kept rows by name with
  // unnamed rows last. Blocked rows are not excluded here, unlike in the obtained queries.
  @Override
  public List<Contact> getGiveActive(final String owner, final int maxAccess) {
    // For example, giveAccess values 5, 1, 9 and 3 with maxAccess 2 keep the rows holding 1 and 3,
    // which then come back in name order. A maxAccess of 0 returns nothing, and a negative one
    // removes the limit in SQLite, so every matching row is returned.
    final String _sql = "SELECT * FROM (SELECT * FROM contact WHERE owner = ? AND giveAccess <> 0 ORDER BY giveAccess LIMIT ?) ORDER BY name IS NULL, name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxAccess);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows that getGiveActive leaves out for the same owner and maxAccess, still in
  // ascending giveAccess order rather than name order.
  @Override
  public List<Contact> getGiveInactive(final String owner, final int maxAccess) {
    // LIMIT -1 means no upper bound in SQLite, which lets OFFSET be used on its own. With
    // giveAccess values 5, 1, 9 and 3 and maxAccess 2, the first two in order (1 and 3) are
    // skipped and the rows holding 5 and 9 are returned.
    final String _sql = "SELECT * FROM contact WHERE owner = ? AND giveAccess <> 0 ORDER BY giveAccess LIMIT -1 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxAccess);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the owner's rows with nonzero giveAccess, including blocked ones. COUNT yields one row
  // even when nothing matches, so an owner with no such rows gets 0 rather than null; the null
  // branches only guard the cursor shape.
  @Override
  public Integer getGiveCount(final String owner) {
    final String _sql = "SELECT COUNT(1) FROM contact WHERE owner = ? AND giveAccess <> 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same filter as getGiveCount but returns the rows themselves, with no limit and no
  // defined order; blocked rows are included.
  @Override
  public List<Contact> getGiveAll(final String owner) {
    final String _sql = "SELECT * FROM contact WHERE owner = ? AND giveAccess <> 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Works like getGiveActive but for obtainedAccess, with one difference: rows with a nonzero
  // block are dropped before the maxAccess limit is applied, so a blocked contact never takes one
  // of the slots.
  @Override
  public List<Contact> getObtainedActive(final String owner, final int maxAccess) {
    final String _sql = "SELECT * FROM (SELECT * FROM contact WHERE owner = ? AND block = 0 AND obtainedAccess <> 0 ORDER BY obtainedAccess LIMIT ?) ORDER BY name IS NULL, name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxAccess);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counterpart of getObtainedActive with the same filter: it skips the first maxAccess unblocked
  // rows by ascending obtainedAccess and returns the rest in that order. For values 2, 4 and 6
  // with maxAccess 1, the rows holding 4 and 6 come back.
  @Override
  public List<Contact> getObtainedInactive(final String owner, final int maxAccess) {
    final String _sql = "SELECT * FROM contact WHERE owner = ? AND block = 0 AND obtainedAccess <> 0 ORDER BY obtainedAccess LIMIT -1 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxAccess);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like getObtainedActive, but the filter also admits the row whose target equals user, even with
  // obtainedAccess 0; that row still needs block = 0. The limit counts it, so when its
  // obtainedAccess is 0 and the others are positive it sorts first and leaves maxAccess - 1 slots
  // for the rest, for example one slot when maxAccess is 2.
  @Override
  public List<Contact> getObtainedActiveAndSelf(final String user, final int maxAccess) {
    final String _sql = "SELECT * FROM (SELECT * FROM contact WHERE owner = ? AND block = 0 AND (obtainedAccess <> 0 OR target = ?) ORDER BY obtainedAccess LIMIT ?) ORDER BY name IS NULL, name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    // user is bound a second time because the same value fills both the owner condition and the
    // target = ? alternative; the query was acquired for three arguments to match.
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, maxAccess);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Takes the same window as getObtainedActiveAndSelf, then keeps only rows whose locationUpdated
  // is strictly greater than maxAge. The time filter runs after LIMIT, so a stale row still uses a
  // slot: with maxAccess 3 and one of the three chosen rows stale, two rows come back even if
  // other recent contacts exist.
  @Override
  public List<Contact> getObtainedActiveAndSelfLocation(final String user, final int maxAccess,
      final long maxAge) {
    // The outer query has no ORDER BY, so unlike the other windowed readers this result is not
    // sorted by name.
    final String _sql = "SELECT * FROM (SELECT * FROM contact WHERE owner = ? AND block = 0 AND (obtainedAccess <> 0 OR target = ?) ORDER BY obtainedAccess LIMIT ?) WHERE locationUpdated > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, maxAccess);
    _argIndex = 4;
    // maxAge fills the last placeholder, matching its position after the LIMIT in the SQL text.
    _statement.bindLong(_argIndex, maxAge);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the owner's row for target only if that target falls within the first maxAccess
  // unblocked rows by ascending obtainedAccess, and null otherwise; the target filter is applied
  // outside the LIMIT.
  @Override
  public Contact isObtainedActive(final String owner, final String target, final int maxAccess) {
    // For example, with obtainedAccess A=10, B=20 and C=30 and maxAccess 2, the window keeps A and
    // B. Asking for C then returns null even though C has access, while asking for B returns B.
    final String _sql = "SELECT * FROM (SELECT * FROM contact WHERE owner = ? AND block = 0 AND obtainedAccess <> 0 ORDER BY obtainedAccess LIMIT ?) WHERE target = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    // maxAccess is bound at 2 and target at 3 because the LIMIT placeholder appears in the inner
    // query before the outer target = ?; swapping the two binds would compare target to a number.
    _statement.bindLong(_argIndex, maxAccess);
    _argIndex = 3;
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final Contact _result;
      if(_cursor.moveToFirst()) {
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _result.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _result.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _result.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _result.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _result.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _result.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _result.setLocationRequest(_tmpLocationRequest);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every unblocked row of the owner with nonzero obtainedAccess, with no limit and no
  // ordering. It covers the same rows that getObtainedActive and getObtainedInactive divide
  // between them by position.
  @Override
  public List<Contact> getObtainedAll(final String owner) {
    final String _sql = "SELECT * FROM contact WHERE owner = ? AND block = 0 AND obtainedAccess <> 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfConnectedServer = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedServer");
      final int _cursorIndexOfObtainedAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedAccess");
      final int _cursorIndexOfGiveAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "giveAccess");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLocationUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "locationUpdated");
      final int _cursorIndexOfLocationRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "locationRequest");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Contact(_tmpName,_tmpTarget,_tmpOwner);
        final boolean _tmpConnectedServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConnectedServer);
        _tmpConnectedServer = _tmp != 0;
        _item.setConnectedServer(_tmpConnectedServer);
        final long _tmpObtainedAccess;
        _tmpObtainedAccess = _cursor.getLong(_cursorIndexOfObtainedAccess);
        _item.setObtainedAccess(_tmpObtainedAccess);
        final long _tmpGiveAccess;
        _tmpGiveAccess = _cursor.getLong(_cursorIndexOfGiveAccess);
        _item.setGiveAccess(_tmpGiveAccess);
        final long _tmpBlock;
        _tmpBlock = _cursor.getLong(_cursorIndexOfBlock);
        _item.setBlock(_tmpBlock);
        final float _tmpLatitude;
        _tmpLatitude = _cursor.getFloat(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final float _tmpLongitude;
        _tmpLongitude = _cursor.getFloat(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final long _tmpLocationUpdated;
        _tmpLocationUpdated = _cursor.getLong(_cursorIndexOfLocationUpdated);
        _item.setLocationUpdated(_tmpLocationUpdated);
        final long _tmpLocationRequest;
        _tmpLocationRequest = _cursor.getLong(_cursorIndexOfLocationRequest);
        _item.setLocationRequest(_tmpLocationRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
