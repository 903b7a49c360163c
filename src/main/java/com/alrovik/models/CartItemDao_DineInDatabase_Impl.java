/*
 * Implements CartItemDao on a RoomDatabase, writing cart lines to the CartItem table and reading
 * them back as CartItem or CartSummary objects. The constructor builds insert, delete and update
 * adapters plus one shared clear-table statement, and the write methods reuse them. Each write
 * runs inside a transaction that is marked successful only after the statement completes, so an
 * exception leaves it rolled back by endTransaction. Each read acquires a pooled query, binds its
 * arguments, maps columns by name onto new objects, and releases the cursor and query in a finally
 * block. Single-row lookups return null when no row matches.
 */
package com.alrovik.models;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CartItemDao_DineInDatabase_Impl implements CartItemDao {
  // Database whose transactions, query pool and statements every adapter and method here share;
  // all of them are built against this one instance in the constructor.
  private final RoomDatabase __db;

  // Built once and reused by insertAll; it compiles its INSERT text and fills the fourteen
  // parameters from one CartItem per row.
  private final EntityInsertionAdapter<CartItem> __insertionAdapterOfCartItem;

  // Both this delete adapter and the update adapter below find the target row only by cartItemId,
  // so other fields on the passed item do not affect which row is hit.
  private final EntityDeletionOrUpdateAdapter<CartItem> __deletionAdapterOfCartItem;

  private final EntityDeletionOrUpdateAdapter<CartItem> __updateAdapterOfCartItem;

  // Cached DELETE with no parameters, borrowed and returned by nukeTable around each run.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public CartItemDao_DineInDatabase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCartItem = new EntityInsertionAdapter<CartItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a cartItemId of 0 into NULL, so items built with the default 0 do not all
        // insert the same key value; for an integer primary key SQLite then assigns the next
        // rowid. OR ABORT makes a constraint conflict throw, which stops insertAll before its
        // transaction is marked successful.
        return "INSERT OR ABORT INTO `CartItem` (`cartItemId`,`id`,`menu_id`,`res_id`,`menu_name`,`menu_type`,`menu_size`,`Menu_price`,`Addon_name`,`Addon_price`,`quantity`,`Total`,`instruction`,`mainAddons`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItem value) {
        // Parameter positions follow the column list in the INSERT text exactly; adding or
        // reordering a column means changing both together or values land in the wrong columns.
        stmt.bindLong(1, value.cartItemId);
        stmt.bindLong(2, value.id);
        stmt.bindLong(3, value.menu_id);
        stmt.bindLong(4, value.res_id);
        // String columns get an explicit bindNull when the field is null, so a missing value is
        // stored as SQL NULL rather than an empty string.
        if (value.menu_name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.menu_name);
        }
        if (value.menu_type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.menu_type);
        }
        if (value.menu_size == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.menu_size);
        }
        // Prices and Total go in through bindDouble, while the read methods take them back with
        // getFloat, so stored values come back at float precision.
        stmt.bindDouble(8, value.Menu_price);
        if (value.Addon_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Addon_name);
        }
        stmt.bindDouble(10, value.Addon_price);
        stmt.bindLong(11, value.quantity);
        stmt.bindDouble(12, value.Total);
        if (value.instruction == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.instruction);
        }
        if (value.mainAddons == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.mainAddons);
        }
      }
    };
    this.__deletionAdapterOfCartItem = new EntityDeletionOrUpdateAdapter<CartItem>(__db) {
      @Override
      public String createQuery() {
        // Deletes by key alone; an item whose cartItemId matches no row removes nothing and raises
        // no error.
        return "DELETE FROM `CartItem` WHERE `cartItemId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItem value) {
        stmt.bindLong(1, value.cartItemId);
      }
    };
    this.__updateAdapterOfCartItem = new EntityDeletionOrUpdateAdapter<CartItem>(__db) {
      @Override
      public String createQuery() {
        // Every column, including cartItemId itself, is rewritten from the object, and the
        // fifteenth parameter picks the row to change by its current cartItemId.
        return "UPDATE OR ABORT `CartItem` SET `cartItemId` = ?,`id` = ?,`menu_id` = ?,`res_id` = ?,`menu_name` = ?,`menu_type` = ?,`menu_size` = ?,`Menu_price` = ?,`Addon_name` = ?,`Addon_price` = ?,`quantity` = ?,`Total` = ?,`instruction` = ?,`mainAddons` = ? WHERE `cartItemId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItem value) {
        stmt.bindLong(1, value.cartItemId);
        stmt.bindLong(2, value.id);
        stmt.bindLong(3, value.menu_id);
        stmt.bindLong(4, value.res_id);
        if (value.menu_name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.menu_name);
        }
        if (value.menu_type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.menu_type);
        }
        if (value.menu_size == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.menu_size);
        }
        stmt.bindDouble(8, value.Menu_price);
        if (value.Addon_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Addon_name);
        }
        stmt.bindDouble(10, value.Addon_price);
        stmt.bindLong(11, value.quantity);
        stmt.bindDouble(12, value.Total);
        if (value.instruction == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.instruction);
        }
        if (value.mainAddons == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.mainAddons);
        }
        // Same cartItemId as position 1, so the key is set to the value it already has and only
        // the other columns really change.
        stmt.bindLong(15, value.cartItemId);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row; the table name matches CartItem because SQLite compares table names
        // without regard to case.
        final String query = "DELETE FROM cartitem";
        return query;
      }
    };
  }

  @Override
  public void insertAll(final CartItem... users) {
    // Room's guard that this blocking call is not made from inside a suspending transaction; each
    // method here runs it before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All passed items go in under one transaction, so if any insert throws, none of them is
      // kept; an empty array commits a transaction with no rows.
      __insertionAdapterOfCartItem.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even after an exception; without setTransactionSuccessful having been reached, the
      // transaction ends in a rollback.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CartItem user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's cartItemId into the DELETE and runs it within the surrounding
      // transaction.
      __deletionAdapterOfCartItem.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CartItem user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the row whose cartItemId equals the item's cartItemId is updated; an item not yet
      // stored changes nothing.
      __updateAdapterOfCartItem.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement before opening the transaction so it can be returned in the
    // finally block whatever happens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned after endTransaction and even on failure, so the next nukeTable call can reuse
      // the compiled statement.
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<CartItem> getAll() {
    final String _sql = "SELECT * FROM CartItem";
    // Takes a pooled query object with zero bind slots; it must be released, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop; a missing column throws instead
      // of reading the wrong column.
      final int _cursorIndexOfCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartItemId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfResId = CursorUtil.getColumnIndexOrThrow(_cursor, "res_id");
      final int _cursorIndexOfMenuName = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_name");
      final int _cursorIndexOfMenuType = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_type");
      final int _cursorIndexOfMenuSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_size");
      final int _cursorIndexOfMenuPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Menu_price");
      final int _cursorIndexOfAddonName = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_name");
      final int _cursorIndexOfAddonPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "Total");
      final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfMainAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "mainAddons");
      // Sized to the row count up front; an empty table yields an empty list, never null.
      final List<CartItem> _result = new ArrayList<CartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CartItem _item;
        _item = new CartItem();
        // Each row becomes a fresh CartItem, so callers can change the returned objects without
        // affecting each other; changes reach the table only through update.
        _item.cartItemId = _cursor.getInt(_cursorIndexOfCartItemId);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        _item.res_id = _cursor.getInt(_cursorIndexOfResId);
        if (_cursor.isNull(_cursorIndexOfMenuName)) {
          _item.menu_name = null;
        } else {
          _item.menu_name = _cursor.getString(_cursorIndexOfMenuName);
        }
        if (_cursor.isNull(_cursorIndexOfMenuType)) {
          _item.menu_type = null;
        } else {
          _item.menu_type = _cursor.getString(_cursorIndexOfMenuType);
        }
        if (_cursor.isNull(_cursorIndexOfMenuSize)) {
          _item.menu_size = null;
        } else {
          _item.menu_size = _cursor.getString(_cursorIndexOfMenuSize);
        }
        // Numeric columns are read without a null check, so they carry no null marker; only the
        // text columns keep null when the stored value is SQL NULL.
        _item.Menu_price = _cursor.getFloat(_cursorIndexOfMenuPrice);
        if (_cursor.isNull(_cursorIndexOfAddonName)) {
          _item.Addon_name = null;
        } else {
          _item.Addon_name = _cursor.getString(_cursorIndexOfAddonName);
        }
        _item.Addon_price = _cursor.getFloat(_cursorIndexOfAddonPrice);
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.Total = _cursor.getFloat(_cursorIndexOfTotal);
        if (_cursor.isNull(_cursorIndexOfInstruction)) {
          _item.instruction = null;
        } else {
          _item.instruction = _cursor.getString(_cursorIndexOfInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfMainAddons)) {
          _item.mainAddons = null;
        } else {
          _item.mainAddons = _cursor.getString(_cursorIndexOfMainAddons);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before releasing the query back to the pool, on both success and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CartSummary getCartSummary() {
    // The aliases items and total must match the CartSummary field names that the column lookups
    // below search for.
    final String _sql = "SELECT SUM(quantity) as items, SUM(Total) as total FROM CartItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final CartSummary _result;
      // SUM without GROUP BY always yields exactly one row, even for an empty table, so a
      // CartSummary is built either way; with no rows both sums are SQL NULL, not zero.
      if (_cursor.moveToFirst()) {
        _result = new CartSummary();
        _result.items = _cursor.getInt(_cursorIndexOfItems);
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMenuItemCartCounts(final int id) {
    // Adds the quantities of every cart line for this menu item, across all sizes and addons; for
    // example, two lines with quantities 2 and 3 give 5.
    final String _sql = "SELECT (SUM(quantity)) FROM cartitem WHERE menu_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The aggregate always returns one row, so this branch is taken; when no line has this
      // menu_id the column holds SQL NULL, not a number.
      if (_cursor.moveToFirst()) {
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
  public int getRestaurantId() {
    // GROUP BY leaves one row per distinct res_id, and LIMIT 1 keeps only the first, so just one
    // restaurant id comes back even if several are stored.
    final String _sql = "SELECT res_id FROM cartitem GROUP BY res_id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An empty cart gives no rows and this method returns 0.
      if (_cursor.moveToFirst()) {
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
  public CartItem getCartItem(final int cartItem) {
    // Looks up by key, so at most one row is expected; no match returns null.
    final String _sql = "SELECT * FROM cartitem WHERE cartItemId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cartItem);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartItemId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfResId = CursorUtil.getColumnIndexOrThrow(_cursor, "res_id");
      final int _cursorIndexOfMenuName = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_name");
      final int _cursorIndexOfMenuType = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_type");
      final int _cursorIndexOfMenuSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_size");
      final int _cursorIndexOfMenuPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Menu_price");
      final int _cursorIndexOfAddonName = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_name");
      final int _cursorIndexOfAddonPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "Total");
      final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfMainAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "mainAddons");
      final CartItem _result;
      // Only the first row is read; any later rows in the cursor are ignored.
      if (_cursor.moveToFirst()) {
        _result = new CartItem();
        _result.cartItemId = _cursor.getInt(_cursorIndexOfCartItemId);
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        _result.res_id = _cursor.getInt(_cursorIndexOfResId);
        if (_cursor.isNull(_cursorIndexOfMenuName)) {
          _result.menu_name = null;
        } else {
          _result.menu_name = _cursor.getString(_cursorIndexOfMenuName);
        }
        if (_cursor.isNull(_cursorIndexOfMenuType)) {
          _result.menu_type = null;
        } else {
          _result.menu_type = _cursor.getString(_cursorIndexOfMenuType);
        }
        if (_cursor.isNull(_cursorIndexOfMenuSize)) {
          _result.menu_size = null;
        } else {
          _result.menu_size = _cursor.getString(_cursorIndexOfMenuSize);
        }
        _result.Menu_price = _cursor.getFloat(_cursorIndexOfMenuPrice);
        if (_cursor.isNull(_cursorIndexOfAddonName)) {
          _result.Addon_name = null;
        } else {
          _result.Addon_name = _cursor.getString(_cursorIndexOfAddonName);
        }
        _result.Addon_price = _cursor.getFloat(_cursorIndexOfAddonPrice);
        _result.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.Total = _cursor.getFloat(_cursorIndexOfTotal);
        if (_cursor.isNull(_cursorIndexOfInstruction)) {
          _result.instruction = null;
        } else {
          _result.instruction = _cursor.getString(_cursorIndexOfInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfMainAddons)) {
          _result.mainAddons = null;
        } else {
          _result.mainAddons = _cursor.getString(_cursorIndexOfMainAddons);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CartItem getCartMenuItem(final int id, final String size) {
    // Matches only lines without an addon, meaning Addon_name is NULL or the empty string, so a
    // line with an addon is never returned for the same item and size.
    final String _sql = "SELECT * FROM cartitem WHERE menu_id=? AND menu_size=? AND (Addon_name is null or Addon_name= '') ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // A null size is bound as NULL, and menu_size = NULL is never true in SQL, so a null size
    // finds no row and the method returns null.
    if (size == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, size);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartItemId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfResId = CursorUtil.getColumnIndexOrThrow(_cursor, "res_id");
      final int _cursorIndexOfMenuName = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_name");
      final int _cursorIndexOfMenuType = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_type");
      final int _cursorIndexOfMenuSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_size");
      final int _cursorIndexOfMenuPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Menu_price");
      final int _cursorIndexOfAddonName = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_name");
      final int _cursorIndexOfAddonPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "Total");
      final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfMainAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "mainAddons");
      final CartItem _result;
      if (_cursor.moveToFirst()) {
        _result = new CartItem();
        _result.cartItemId = _cursor.getInt(_cursorIndexOfCartItemId);
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        _result.res_id = _cursor.getInt(_cursorIndexOfResId);
        if (_cursor.isNull(_cursorIndexOfMenuName)) {
          _result.menu_name = null;
        } else {
          _result.menu_name = _cursor.getString(_cursorIndexOfMenuName);
        }
        if (_cursor.isNull(_cursorIndexOfMenuType)) {
          _result.menu_type = null;
        } else {
          _result.menu_type = _cursor.getString(_cursorIndexOfMenuType);
        }
        if (_cursor.isNull(_cursorIndexOfMenuSize)) {
          _result.menu_size = null;
        } else {
          _result.menu_size = _cursor.getString(_cursorIndexOfMenuSize);
        }
        _result.Menu_price = _cursor.getFloat(_cursorIndexOfMenuPrice);
        if (_cursor.isNull(_cursorIndexOfAddonName)) {
          _result.Addon_name = null;
        } else {
          _result.Addon_name = _cursor.getString(_cursorIndexOfAddonName);
        }
        _result.Addon_price = _cursor.getFloat(_cursorIndexOfAddonPrice);
        _result.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.Total = _cursor.getFloat(_cursorIndexOfTotal);
        if (_cursor.isNull(_cursorIndexOfInstruction)) {
          _result.instruction = null;
        } else {
          _result.instruction = _cursor.getString(_cursorIndexOfInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfMainAddons)) {
          _result.mainAddons = null;
        } else {
          _result.mainAddons = _cursor.getString(_cursorIndexOfMainAddons);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CartItem getCartAddonMenuItem(final int id, final String size) {
    // Unlike getCartMenuItem there is no addon filter, so lines with and without addons both
    // match; with several matches and no ORDER BY, which one comes first is not fixed.
    final String _sql = "SELECT * FROM cartitem WHERE menu_id=? AND menu_size=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (size == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, size);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartItemId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfResId = CursorUtil.getColumnIndexOrThrow(_cursor, "res_id");
      final int _cursorIndexOfMenuName = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_name");
      final int _cursorIndexOfMenuType = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_type");
      final int _cursorIndexOfMenuSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_size");
      final int _cursorIndexOfMenuPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Menu_price");
      final int _cursorIndexOfAddonName = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_name");
      final int _cursorIndexOfAddonPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Addon_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "Total");
      final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfMainAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "mainAddons");
      final CartItem _result;
      // Returns just the first matching line; callers get null when no line has this menu_id and
      // size.
      if (_cursor.moveToFirst()) {
        _result = new CartItem();
        _result.cartItemId = _cursor.getInt(_cursorIndexOfCartItemId);
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        _result.res_id = _cursor.getInt(_cursorIndexOfResId);
        if (_cursor.isNull(_cursorIndexOfMenuName)) {
          _result.menu_name = null;
        } else {
          _result.menu_name = _cursor.getString(_cursorIndexOfMenuName);
        }
        if (_cursor.isNull(_cursorIndexOfMenuType)) {
          _result.menu_type = null;
        } else {
          _result.menu_type = _cursor.getString(_cursorIndexOfMenuType);
        }
        if (_cursor.isNull(_cursorIndexOfMenuSize)) {
          _result.menu_size = null;
        } else {
          _result.menu_size = _cursor.getString(_cursorIndexOfMenuSize);
        }
        _result.Menu_price = _cursor.getFloat(_cursorIndexOfMenuPrice);
        if (_cursor.isNull(_cursorIndexOfAddonName)) {
          _result.Addon_name = null;
        } else {
          _result.Addon_name = _cursor.getString(_cursorIndexOfAddonName);
        }
        _result.Addon_price = _cursor.getFloat(_cursorIndexOfAddonPrice);
        _result.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.Total = _cursor.getFloat(_cursorIndexOfTotal);
        if (_cursor.isNull(_cursorIndexOfInstruction)) {
          _result.instruction = null;
        } else {
          _result.instruction = _cursor.getString(_cursorIndexOfInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfMainAddons)) {
          _result.mainAddons = null;
        } else {
          _result.mainAddons = _cursor.getString(_cursorIndexOfMainAddons);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps to a primitive or String field, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
