/*
 * Implements PurchaseDao over a Room table named purchase, where every query is scoped by an owner
 * string and single-row updates also match token and orderId together. Rows enter through insert.
 * The update methods then move them between states: setValidated fills in term data and marks a
 * row valid, setErred and resetPurchase set the error flag, resetValidate returns validated rows
 * to unvalidated, setCancellation clears renewable, and purge deletes an owner's rows. The
 * filtered reads check those same flags, so getValidatable, getAll, getPaidSlots and getConsumable
 * each see only rows in particular states. Each write runs in its own transaction.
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
 * Holds one database handle, one insertion adapter and seven shared update statements, all built
 * once in the constructor and reused for the life of the instance. Flags are stored as integer 1
 * or 0 and read back as true for any nonzero value, and null strings are bound as SQL NULL.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDao_Impl implements PurchaseDao {
  // Every statement, cursor and transaction in this class goes through this database; the field is
  // only read after construction.
  private final RoomDatabase __db;

  // Supplies the INSERT text and the binding for a whole Purchase, mapping 14 entity properties
  // onto 14 columns in the fixed order that bind must follow.
  private final EntityInsertionAdapter<Purchase> __insertionAdapterOfPurchase;

  // Each shared statement hands out a cached compiled statement through acquire, and every acquire
  // must be paired with a release, as the write methods do in their finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfResetValidate;

  private final SharedSQLiteStatement __preparedStmtOfSetConsumeStatus;

  private final SharedSQLiteStatement __preparedStmtOfSetValidated;

  private final SharedSQLiteStatement __preparedStmtOfSetErred;

  private final SharedSQLiteStatement __preparedStmtOfSetCancellation;

  private final SharedSQLiteStatement __preparedStmtOfResetPurchase;

  // The DELETE has no flag filter, so purge removes an owner's rows in every state.
  private final SharedSQLiteStatement __preparedStmtOfPurge;

  // Only creates the adapter and statement wrappers; the SQL is supplied later through
  // createQuery, so the constructor does no database work.
  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchase = new EntityInsertionAdapter<Purchase>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that would break a constraint on the table is skipped without an
        // exception, the existing row stays unchanged, and insert gives the caller no sign of it.
        return "INSERT OR IGNORE INTO `purchase` (`owner`,`token`,`orderId`,`createTs`,`startTs`,`endTs`,`slots`,`term`,`skuType`,`sku`,`consumedStatus`,`validated`,`renewable`,`error`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Purchase value) {
        // Strings may be null and are then stored as SQL NULL instead of being passed to
        // bindString.
        if (value.getOwner() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOwner());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getOrderId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderId());
        }
        // Timestamps, slots and consumedStatus are primitives, so they are bound directly with no
        // null check.
        stmt.bindLong(4, value.getCreateTs());
        stmt.bindLong(5, value.getStartTs());
        stmt.bindLong(6, value.getEndTs());
        stmt.bindLong(7, value.getSlots());
        if (value.getTerm() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTerm());
        }
        if (value.getSkuType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSkuType());
        }
        if (value.getSku() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSku());
        }
        stmt.bindLong(11, value.getConsumedStatus());
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false, and
        // the queries below compare these columns with 1 and 0.
        _tmp = value.isValidated() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRenewable() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isError() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
      }
    };
    this.__preparedStmtOfResetValidate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET validated = 0, error = 0 WHERE owner = ? AND validated = 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetConsumeStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET consumedStatus = ?, error = ? WHERE owner = ? AND token = ? AND orderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetValidated = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET validated = 1, error = 0, startTs = ?, endTs = ?, slots = ?, term = ?, renewable = ? WHERE owner = ? AND token = ? AND orderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetErred = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET error = 1 where owner = ? AND token = ? AND orderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetCancellation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET renewable = 0 WHERE owner = ? AND token = ? AND orderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetPurchase = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET error = 1 WHERE owner = ? AND validated = 1";
        return _query;
      }
    };
    this.__preparedStmtOfPurge = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchase WHERE owner = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Purchase purchase) {
    // Checks that the caller is not inside a suspending Room transaction, where this blocking call
    // is not allowed.
    __db.assertNotSuspendingTransaction();
    // If bind or execute throws, setTransactionSuccessful is skipped, and endTransaction then
    // rolls the work back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchase.insert(purchase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetValidate(final String owner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetValidate.acquire();
    int _argIndex = 1;
    // A null owner binds SQL NULL, and because owner = NULL is never true in SQL, the update then
    // changes no rows; the same holds for every owner, token and id bound below.
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    // The statement is bound before the transaction opens and released only after it ends, so the
    // shared statement is not handed to another caller while still in use.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the cached statement even when execution throws; without it
      // the statement would stay unavailable for reuse.
      __preparedStmtOfResetValidate.release(_stmt);
    }
  }

  // Sets consumedStatus and the error flag of the single purchase whose owner, token and orderId
  // all match. A consumedStatus of 0 takes the row out of getConsumable, which only returns
  // nonzero statuses.
  @Override
  public void setConsumeStatus(final String owner, final String token, final String id,
      final int consumedStatus, final boolean error) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetConsumeStatus.acquire();
    int _argIndex = 1;
    // The SET values take placeholders 1 and 2 and the WHERE keys take 3 to 5; the parameter id
    // fills the orderId placeholder.
    _stmt.bindLong(_argIndex, consumedStatus);
    _argIndex = 2;
    final int _tmp;
    // Passing true stores 1, which hides the row from getAll, getPaidSlots, getConsumable and
    // getValidatable, since each of them requires error = 0.
    _tmp = error ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 4;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 5;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetConsumeStatus.release(_stmt);
    }
  }

  // Marks one purchase validated, clears its error flag, and overwrites startTs, endTs, slots,
  // term and renewable with the values given. Example: endTs 200, slots 2, renewable false makes
  // the row count 2 slots in getPaidSlots for any now below 200, and none from 200 on.
  @Override
  public void setValidated(final String owner, final String token, final String id,
      final long startTs, final long endTs, final int slots, final String term,
      final boolean renewable) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetValidated.acquire();
    // SET placeholders come first (startTs 1, endTs 2, slots 3, term 4, renewable 5) and the WHERE
    // keys follow (owner 6, token 7, orderId 8); these indices must stay in step with the SQL
    // string.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, startTs);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, endTs);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, slots);
    _argIndex = 4;
    // A null term is stored as NULL and replaces any earlier term.
    if (term == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, term);
    }
    _argIndex = 5;
    final int _tmp;
    _tmp = renewable ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 6;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 7;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 8;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetValidated.release(_stmt);
    }
  }

  @Override
  public void setErred(final String owner, final String token, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetErred.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetErred.release(_stmt);
    }
  }

  @Override
  public void setCancellation(final String owner, final String token, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetCancellation.acquire();
    int _argIndex = 1;
    if (owner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetCancellation.release(_stmt);
    }
  }

  @Override
  public void resetPurchase(final String owner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetPurchase.acquire();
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
      __preparedStmtOfResetPurchase.release(_stmt);
    }
  }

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

  @Override
  public List<Purchase> get() {
    final String _sql = "SELECT * FROM purchase";
    // Takes a pooled query object with room for zero arguments; it must be released, which the
    // finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the SELECT * column order does not matter, and a missing
      // column throws instead of being read from the wrong index.
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfCreateTs = CursorUtil.getColumnIndexOrThrow(_cursor, "createTs");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTs");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTs");
      final int _cursorIndexOfSlots = CursorUtil.getColumnIndexOrThrow(_cursor, "slots");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "skuType");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfConsumedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedStatus");
      final int _cursorIndexOfValidated = CursorUtil.getColumnIndexOrThrow(_cursor, "validated");
      final int _cursorIndexOfRenewable = CursorUtil.getColumnIndexOrThrow(_cursor, "renewable");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final List<Purchase> _result = new ArrayList<Purchase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Purchase _item;
        final String _tmpOwner;
        // A NULL column comes back from getString as null, so strings stored as NULL return as
        // null fields.
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final long _tmpCreateTs;
        _tmpCreateTs = _cursor.getLong(_cursorIndexOfCreateTs);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final boolean _tmpRenewable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRenewable);
        // Any nonzero integer reads back as true, which matches the 1 or 0 written by insert and
        // the updates.
        _tmpRenewable = _tmp != 0;
        // Owner, token, orderId, sku, renewable and createTs go through the Purchase constructor;
        // the remaining columns are applied through setters afterwards, so the stored values
        // replace whatever the constructor set for them.
        _item = new Purchase(_tmpOwner,_tmpToken,_tmpOrderId,_tmpSku,_tmpRenewable,_tmpCreateTs);
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        _item.setStartTs(_tmpStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        _item.setEndTs(_tmpEndTs);
        final int _tmpSlots;
        _tmpSlots = _cursor.getInt(_cursorIndexOfSlots);
        _item.setSlots(_tmpSlots);
        final String _tmpTerm;
        _tmpTerm = _cursor.getString(_cursorIndexOfTerm);
        _item.setTerm(_tmpTerm);
        final String _tmpSkuType;
        _tmpSkuType = _cursor.getString(_cursorIndexOfSkuType);
        _item.setSkuType(_tmpSkuType);
        final int _tmpConsumedStatus;
        _tmpConsumedStatus = _cursor.getInt(_cursorIndexOfConsumedStatus);
        _item.setConsumedStatus(_tmpConsumedStatus);
        final boolean _tmpValidated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfValidated);
        _tmpValidated = _tmp_1 != 0;
        _item.setValidated(_tmpValidated);
        final boolean _tmpError;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfError);
        _tmpError = _tmp_2 != 0;
        _item.setError(_tmpError);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both calls run even when mapping throws, so neither the cursor nor the pooled query object
      // is left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Purchase> getAll(final String owner, final long now) {
    final String _sql = "SELECT * FROM purchase WHERE owner = ? AND validated = 1 AND error = 0 AND (endTs > ? OR renewable = 1) ORDER BY startTs";
    // Two arguments are bound: owner at 1 and now at 2, matching the placeholder order in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfCreateTs = CursorUtil.getColumnIndexOrThrow(_cursor, "createTs");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTs");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTs");
      final int _cursorIndexOfSlots = CursorUtil.getColumnIndexOrThrow(_cursor, "slots");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "skuType");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfConsumedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedStatus");
      final int _cursorIndexOfValidated = CursorUtil.getColumnIndexOrThrow(_cursor, "validated");
      final int _cursorIndexOfRenewable = CursorUtil.getColumnIndexOrThrow(_cursor, "renewable");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final List<Purchase> _result = new ArrayList<Purchase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Purchase _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final long _tmpCreateTs;
        _tmpCreateTs = _cursor.getLong(_cursorIndexOfCreateTs);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final boolean _tmpRenewable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRenewable);
        _tmpRenewable = _tmp != 0;
        _item = new Purchase(_tmpOwner,_tmpToken,_tmpOrderId,_tmpSku,_tmpRenewable,_tmpCreateTs);
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        _item.setStartTs(_tmpStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        _item.setEndTs(_tmpEndTs);
        final int _tmpSlots;
        _tmpSlots = _cursor.getInt(_cursorIndexOfSlots);
        _item.setSlots(_tmpSlots);
        final String _tmpTerm;
        _tmpTerm = _cursor.getString(_cursorIndexOfTerm);
        _item.setTerm(_tmpTerm);
        final String _tmpSkuType;
        _tmpSkuType = _cursor.getString(_cursorIndexOfSkuType);
        _item.setSkuType(_tmpSkuType);
        final int _tmpConsumedStatus;
        _tmpConsumedStatus = _cursor.getInt(_cursorIndexOfConsumedStatus);
        _item.setConsumedStatus(_tmpConsumedStatus);
        final boolean _tmpValidated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfValidated);
        _tmpValidated = _tmp_1 != 0;
        _item.setValidated(_tmpValidated);
        final boolean _tmpError;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfError);
        _tmpError = _tmp_2 != 0;
        _item.setError(_tmpError);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getPaidSlots(final String owner, final long now) {
    final String _sql = "SELECT SUM(slots) FROM purchase WHERE owner = ? AND validated = 1 AND error = 0 AND (endTs > ? OR renewable = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY always yields one row, so moveToFirst succeeds even when
      // nothing matches; SUM is NULL in that case, and column 0 is read as is. The else branch
      // applies only to an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Purchase getConsumable(final String owner, final String skuType) {
    final String _sql = "SELECT * FROM purchase WHERE owner = ? AND error = 0 AND validated = 1 AND skuType = ? AND consumedStatus <> 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (skuType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, skuType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfCreateTs = CursorUtil.getColumnIndexOrThrow(_cursor, "createTs");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTs");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTs");
      final int _cursorIndexOfSlots = CursorUtil.getColumnIndexOrThrow(_cursor, "slots");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "skuType");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfConsumedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedStatus");
      final int _cursorIndexOfValidated = CursorUtil.getColumnIndexOrThrow(_cursor, "validated");
      final int _cursorIndexOfRenewable = CursorUtil.getColumnIndexOrThrow(_cursor, "renewable");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final Purchase _result;
      // Only the first row is mapped, and LIMIT 1 means there is at most one.
      if(_cursor.moveToFirst()) {
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final long _tmpCreateTs;
        _tmpCreateTs = _cursor.getLong(_cursorIndexOfCreateTs);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final boolean _tmpRenewable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRenewable);
        _tmpRenewable = _tmp != 0;
        _result = new Purchase(_tmpOwner,_tmpToken,_tmpOrderId,_tmpSku,_tmpRenewable,_tmpCreateTs);
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        _result.setStartTs(_tmpStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        _result.setEndTs(_tmpEndTs);
        final int _tmpSlots;
        _tmpSlots = _cursor.getInt(_cursorIndexOfSlots);
        _result.setSlots(_tmpSlots);
        final String _tmpTerm;
        _tmpTerm = _cursor.getString(_cursorIndexOfTerm);
        _result.setTerm(_tmpTerm);
        final String _tmpSkuType;
        _tmpSkuType = _cursor.getString(_cursorIndexOfSkuType);
        _result.setSkuType(_tmpSkuType);
        final int _tmpConsumedStatus;
        _tmpConsumedStatus = _cursor.getInt(_cursorIndexOfConsumedStatus);
        _result.setConsumedStatus(_tmpConsumedStatus);
        final boolean _tmpValidated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfValidated);
        _tmpValidated = _tmp_1 != 0;
        _result.setValidated(_tmpValidated);
        final boolean _tmpError;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfError);
        _tmpError = _tmp_2 != 0;
        _result.setError(_tmpError);
      } else {
        // No match gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Purchase> getValidatable(final String owner) {
    final String _sql = "SELECT * FROM purchase WHERE owner = ? AND error = 0 AND validated = 0";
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
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfCreateTs = CursorUtil.getColumnIndexOrThrow(_cursor, "createTs");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTs");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTs");
      final int _cursorIndexOfSlots = CursorUtil.getColumnIndexOrThrow(_cursor, "slots");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "skuType");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfConsumedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedStatus");
      final int _cursorIndexOfValidated = CursorUtil.getColumnIndexOrThrow(_cursor, "validated");
      final int _cursorIndexOfRenewable = CursorUtil.getColumnIndexOrThrow(_cursor, "renewable");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      // The result is an empty list, not null, when the owner has no matching rows.
      final List<Purchase> _result = new ArrayList<Purchase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Purchase _item;
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final long _tmpCreateTs;
        _tmpCreateTs = _cursor.getLong(_cursorIndexOfCreateTs);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final boolean _tmpRenewable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRenewable);
        _tmpRenewable = _tmp != 0;
        _item = new Purchase(_tmpOwner,_tmpToken,_tmpOrderId,_tmpSku,_tmpRenewable,_tmpCreateTs);
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        _item.setStartTs(_tmpStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        _item.setEndTs(_tmpEndTs);
        final int _tmpSlots;
        _tmpSlots = _cursor.getInt(_cursorIndexOfSlots);
        _item.setSlots(_tmpSlots);
        final String _tmpTerm;
        _tmpTerm = _cursor.getString(_cursorIndexOfTerm);
        _item.setTerm(_tmpTerm);
        final String _tmpSkuType;
        _tmpSkuType = _cursor.getString(_cursorIndexOfSkuType);
        _item.setSkuType(_tmpSkuType);
        final int _tmpConsumedStatus;
        _tmpConsumedStatus = _cursor.getInt(_cursorIndexOfConsumedStatus);
        _item.setConsumedStatus(_tmpConsumedStatus);
        final boolean _tmpValidated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfValidated);
        _tmpValidated = _tmp_1 != 0;
        _item.setValidated(_tmpValidated);
        final boolean _tmpError;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfError);
        _tmpError = _tmp_2 != 0;
        _item.setError(_tmpError);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
