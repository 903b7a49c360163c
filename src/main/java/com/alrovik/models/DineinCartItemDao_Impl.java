/*
 * Stores and reads DineinCartItem objects in the DineinCartItem table of a Room database and
 * implements the DineinCartItemDao contract. The constructor builds four statement adapters and
 * one shared delete-all statement, all bound to the same RoomDatabase. insertAll, delete, update,
 * updateAndReplace and nukeTable each run one of these inside a begin, mark-successful, end
 * transaction, so an exception rolls back that call's writes. Each query method acquires a pooled
 * RoomSQLiteQuery, binds its arguments, reads a Cursor and releases both in a finally block. Row
 * mapping covers 24 columns, turning sent_to_kitchen between boolean and integer and two text
 * columns into lists through ArrayConvertersForDB.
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

import com.alrovik.models.DineinModels.ArrayConvertersForDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no cart data of its own; every call goes straight to the database passed to the
 * constructor. Each method opens and closes its own cursor or transaction, so after construction
 * the methods can be called in any order and none depends on an earlier call.
 */
@SuppressWarnings("unchecked")
public final class DineinCartItemDao_Impl implements DineinCartItemDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against; the
   * transaction calls and the suspending-transaction check in each method also go through it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter used only by insertAll; its SQL aborts on a constraint conflict instead of
   * overwriting an existing row.
   */
  private final EntityInsertionAdapter<DineinCartItem> __insertionAdapterOfDineinCartItem;

  /**
   * Delete adapter that finds its row by dineInCartItemId alone, so the other fields of the item
   * passed in have no effect on which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<DineinCartItem> __deletionAdapterOfDineinCartItem;

  /**
   * Update adapter whose SQL uses OR ABORT conflict handling; used by update.
   */
  private final EntityDeletionOrUpdateAdapter<DineinCartItem> __updateAdapterOfDineinCartItem;

  /**
   * Second update adapter, identical to the one above except for its OR REPLACE conflict clause;
   * used by updateAndReplace.
   */
  private final EntityDeletionOrUpdateAdapter<DineinCartItem> __updateAdapterOfDineinCartItem_1;

  /**
   * Reusable statement that removes every row; each acquire must be matched by a release so the
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  /**
   * Only creates the adapter and statement objects around __db; no SQL runs and no table is
   * touched until a DAO method is called.
   */
  public DineinCartItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDineinCartItem = new EntityInsertionAdapter<DineinCartItem>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order fixes the bind positions used below: position 1 is the key and
        // positions 2 to 24 follow the column list in order. nullif(?, 0) turns a key of 0 into
        // NULL, so an item whose dineInCartItemId is still 0 gets its key from the database, while
        // a non-zero key is inserted as given and makes the insert fail under OR ABORT if that key
        // already exists.
        return "INSERT OR ABORT INTO `DineinCartItem` (`dineInCartItemId`,`id`,`menu_id`,`res_id`,`menu_name`,`menu_type`,`menu_size`,`Menu_price`,`Addon_name`,`Addon_price`,`quantity`,`Total`,`instruction`,`mainAddons`,`updater_id`,`sent_to_kitchen`,`instruction_price`,`ingredients_price`,`order_id`,`order_spilt_id`,`preparation_location_id`,`created_order_id`,`order_item_addons`,`order_item_ingredients`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DineinCartItem value) {
        // The key is always bound as a number, even when it is 0; the nullif in the SQL decides
        // whether it becomes NULL.
        stmt.bindLong(1, value.dineInCartItemId);
        // Primitive int fields cannot be null, so they are bound directly; an unset value is
        // stored as 0, not as NULL.
        stmt.bindLong(2, value.id);
        stmt.bindLong(3, value.menu_id);
        stmt.bindLong(4, value.res_id);
        // Every nullable String gets this check because SupportSQLiteStatement's bindString does
        // not accept null; a null field is stored as SQL NULL, and the readers below turn it back
        // into null.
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
        // Prices and Total are bound with bindDouble here, and every reader in this class fetches
        // them back with getFloat.
        stmt.bindDouble(8, value.Menu_price);
        if (value.Addon_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Addon_name);
        }
        stmt.bindDouble(10, value.Addon_price);
        // quantity is the column that getCartSummary and getMenuItemCartCounts add up.
        stmt.bindLong(11, value.quantity);
        // Total is stored exactly as the caller set it; nothing here recomputes it from price and
        // quantity, so getCartSummary trusts whatever value each row holds.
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
        if (value.updater_id == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.updater_id);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers treat any
        // non-zero value as true.
        _tmp = value.sent_to_kitchen ? 1 : 0;
        stmt.bindLong(16, _tmp);
        stmt.bindDouble(17, value.instruction_price);
        stmt.bindDouble(18, value.ingredients_price);
        // The order and location identifiers are text columns and follow the same null-to-NULL
        // rule as the menu strings.
        if (value.order_id == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.order_id);
        }
        if (value.order_spilt_id == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.order_spilt_id);
        }
        if (value.preparation_location_id == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.preparation_location_id);
        }
        if (value.created_order_id == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.created_order_id);
        }
        // The addon list is kept in one text column: the converter's string is stored as is, and a
        // null result becomes SQL NULL. Reading goes through stringToSomeObjectList, so the two
        // converter methods must stay inverse to each other for rows to come back as they were
        // written.
        final String _tmp_1 = ArrayConvertersForDB.someObjectListToString(value.order_item_addons);
        if (_tmp_1 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_1);
        }
        // Ingredients are stored in one text column, like the addon list; ingredientListToString
        // here must match stringToIngredientList on the read side.
        final String _tmp_2 = ArrayConvertersForDB.ingredientListToString(value.order_item_ingredients);
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfDineinCartItem = new EntityDeletionOrUpdateAdapter<DineinCartItem>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only; if no row has that key, nothing is deleted and no error
        // is raised.
        return "DELETE FROM `DineinCartItem` WHERE `dineInCartItemId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DineinCartItem value) {
        // The statement has a single placeholder, so only the key is bound.
        stmt.bindLong(1, value.dineInCartItemId);
      }
    };
    this.__updateAdapterOfDineinCartItem = new EntityDeletionOrUpdateAdapter<DineinCartItem>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all 24 columns of the row whose key equals the 25th placeholder. The key also
        // appears in the SET list, bound to the same value, so it stays unchanged. OR ABORT makes
        // the statement fail and leave the row untouched if the new values would break a
        // uniqueness constraint; an item whose key matches no row updates nothing.
        return "UPDATE OR ABORT `DineinCartItem` SET `dineInCartItemId` = ?,`id` = ?,`menu_id` = ?,`res_id` = ?,`menu_name` = ?,`menu_type` = ?,`menu_size` = ?,`Menu_price` = ?,`Addon_name` = ?,`Addon_price` = ?,`quantity` = ?,`Total` = ?,`instruction` = ?,`mainAddons` = ?,`updater_id` = ?,`sent_to_kitchen` = ?,`instruction_price` = ?,`ingredients_price` = ?,`order_id` = ?,`order_spilt_id` = ?,`preparation_location_id` = ?,`created_order_id` = ?,`order_item_addons` = ?,`order_item_ingredients` = ? WHERE `dineInCartItemId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DineinCartItem value) {
        // Positions 1 to 24 mirror the insert binding exactly; a column added to the SET list must
        // be bound here at its matching position, and the WHERE key must then move to the last
        // position.
        stmt.bindLong(1, value.dineInCartItemId);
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
        // Prices and Total are written as doubles, the same as on insert.
        stmt.bindDouble(8, value.Menu_price);
        if (value.Addon_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Addon_name);
        }
        stmt.bindDouble(10, value.Addon_price);
        // Quantity and Total are written as given, so the caller must keep them consistent before
        // calling update.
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
        if (value.updater_id == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.updater_id);
        }
        final int _tmp;
        // Same 1 or 0 boolean encoding as the insert adapter, so a row keeps its kitchen flag in a
        // form the readers understand.
        _tmp = value.sent_to_kitchen ? 1 : 0;
        stmt.bindLong(16, _tmp);
        stmt.bindDouble(17, value.instruction_price);
        stmt.bindDouble(18, value.ingredients_price);
        if (value.order_id == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.order_id);
        }
        if (value.order_spilt_id == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.order_spilt_id);
        }
        if (value.preparation_location_id == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.preparation_location_id);
        }
        if (value.created_order_id == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.created_order_id);
        }
        // Lists are serialised again on every update, so a list changed in memory replaces the
        // stored text as a whole.
        final String _tmp_1 = ArrayConvertersForDB.someObjectListToString(value.order_item_addons);
        if (_tmp_1 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_1);
        }
        // Ingredients are re-serialised the same way; a null string from the converter clears the
        // stored value to NULL.
        final String _tmp_2 = ArrayConvertersForDB.ingredientListToString(value.order_item_ingredients);
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_2);
        }
        // Position 25 feeds the WHERE clause. Binding the same key here as at position 1 is what
        // keeps the update on its own row instead of moving it to another key.
        stmt.bindLong(25, value.dineInCartItemId);
      }
    };
    this.__updateAdapterOfDineinCartItem_1 = new EntityDeletionOrUpdateAdapter<DineinCartItem>(__db) {
      @Override
      public String createQuery() {
        // Same SET list and WHERE clause as the plain update. OR REPLACE means that if the new
        // values collide with a uniqueness constraint held by a different row, SQLite deletes that
        // other row and this update goes through.
        return "UPDATE OR REPLACE `DineinCartItem` SET `dineInCartItemId` = ?,`id` = ?,`menu_id` = ?,`res_id` = ?,`menu_name` = ?,`menu_type` = ?,`menu_size` = ?,`Menu_price` = ?,`Addon_name` = ?,`Addon_price` = ?,`quantity` = ?,`Total` = ?,`instruction` = ?,`mainAddons` = ?,`updater_id` = ?,`sent_to_kitchen` = ?,`instruction_price` = ?,`ingredients_price` = ?,`order_id` = ?,`order_spilt_id` = ?,`preparation_location_id` = ?,`created_order_id` = ?,`order_item_addons` = ?,`order_item_ingredients` = ? WHERE `dineInCartItemId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DineinCartItem value) {
        // Binding order is identical to the plain update adapter; each adapter has to be kept in
        // step with its own SQL string separately.
        stmt.bindLong(1, value.dineInCartItemId);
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
        // Price binding matches the other two adapters so all three write the same column types.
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
        if (value.updater_id == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.updater_id);
        }
        final int _tmp;
        // Kitchen flag is encoded as 1 or 0, matching the other two adapters.
        _tmp = value.sent_to_kitchen ? 1 : 0;
        stmt.bindLong(16, _tmp);
        stmt.bindDouble(17, value.instruction_price);
        stmt.bindDouble(18, value.ingredients_price);
        if (value.order_id == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.order_id);
        }
        if (value.order_spilt_id == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.order_spilt_id);
        }
        if (value.preparation_location_id == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.preparation_location_id);
        }
        if (value.created_order_id == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.created_order_id);
        }
        // Addon and ingredient lists are serialised with the same converters as on insert and
        // update, so replaced rows read back the same way.
        final String _tmp_1 = ArrayConvertersForDB.someObjectListToString(value.order_item_addons);
        if (_tmp_1 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_1);
        }
        final String _tmp_2 = ArrayConvertersForDB.ingredientListToString(value.order_item_ingredients);
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_2);
        }
        // Key again for the WHERE clause; it must equal position 1 for the row to keep its key.
        stmt.bindLong(25, value.dineInCartItemId);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lowercase table name reaches the same table as the quoted DineinCartItem used
        // elsewhere, because SQLite matches table names without regard to case. There is no WHERE
        // clause, so every row is deleted.
        final String _query = "DELETE FROM dineincartitem";
        return _query;
      }
    };
  }

  /**
   * Inserts every given item in one transaction. If any insert fails, for example on a duplicate
   * non-zero key under OR ABORT, the exception skips setTransactionSuccessful and endTransaction
   * rolls back the items already written in this call. Keys assigned by the database are not
   * reported back, so the passed objects keep whatever dineInCartItemId they held.
   */
  @Override
  public void insertAll(final DineinCartItem... dineinCartItems) {
    // Room check that throws when this blocking call is made inside a Room suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the one insert statement once per array element; an empty array writes nothing and
      // still commits an empty transaction.
      __insertionAdapterOfDineinCartItem.insert(dineinCartItems);
      // Reached only when every insert succeeded; it marks the transaction for commit.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed: it commits if marked successful and rolls
      // back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose key matches dineinCartItem.dineInCartItemId. The row count that handle
   * returns is dropped, so the caller cannot tell whether any row was found.
   */
  @Override
  public void delete(final DineinCartItem dineinCartItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the item's key and runs the DELETE once; a key of 0 normally matches nothing.
      __deletionAdapterOfDineinCartItem.handle(dineinCartItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes every field of the item over the stored row with the same key, aborting on a constraint
   * conflict; on failure the transaction rolls back and the row keeps its old values.
   */
  @Override
  public void update(final DineinCartItem dineinCartItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded here too, so updating an item that is not stored
      // passes without notice.
      __updateAdapterOfDineinCartItem.handle(dineinCartItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same as update, except that a uniqueness conflict removes the other conflicting row instead of
   * aborting.
   */
  @Override
  public void updateAndReplace(final DineinCartItem dineinCartItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the OR REPLACE adapter; the deletion of a conflicting row and the update commit
      // together or not at all.
      __updateAdapterOfDineinCartItem_1.handle(dineinCartItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table. The shared statement is acquired before the transaction and released only
   * after endTransaction, so it is not handed out again while it is still running.
   */
  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed; the count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement in finally keeps it reusable even when the delete throws.
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  /**
   * Reads every row into a new list in the order the cursor returns them; there is no ORDER BY, so
   * callers must not rely on a particular order. An empty table gives an empty list, never null.
   */
  @Override
  public List<DineinCartItem> getAll() {
    final String _sql = "SELECT * FROM DineinCartItem";
    // The 0 is the number of bind arguments, since the query has no placeholders; the query object
    // comes from Room's pool and is given back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same suspending-transaction guard as the write methods, checked before the read starts.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and this lookup throws if a
      // column is missing, so a renamed column fails here instead of filling the wrong fields.
      final int _cursorIndexOfDineInCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "dineInCartItemId");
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
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderSpiltId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_spilt_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfCreatedOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_order_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      // The list is sized to the row count up front, so it does not grow while it is filled.
      final List<DineinCartItem> _result = new ArrayList<DineinCartItem>(_cursor.getCount());
      // One new DineinCartItem per row; nothing is shared between rows.
      while(_cursor.moveToNext()) {
        final DineinCartItem _item;
        _item = new DineinCartItem();
        // Key and integer ids are read with getInt, matching the int fields they fill.
        _item.dineInCartItemId = _cursor.getInt(_cursorIndexOfDineInCartItemId);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        _item.res_id = _cursor.getInt(_cursorIndexOfResId);
        // isNull is checked before getString, so a stored NULL becomes a Java null instead of
        // depending on how getString treats NULL.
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
        // Price columns stored as doubles are read back with getFloat into the item's fields.
        _item.Menu_price = _cursor.getFloat(_cursorIndexOfMenuPrice);
        if (_cursor.isNull(_cursorIndexOfAddonName)) {
          _item.Addon_name = null;
        } else {
          _item.Addon_name = _cursor.getString(_cursorIndexOfAddonName);
        }
        _item.Addon_price = _cursor.getFloat(_cursorIndexOfAddonPrice);
        // quantity and Total come back exactly as stored; no total is recalculated on read.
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
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _item.updater_id = null;
        } else {
          _item.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // Any non-zero stored value reads as true, not only the 1 the adapters write.
        _item.sent_to_kitchen = _tmp != 0;
        _item.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _item.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSpiltId)) {
          _item.order_spilt_id = null;
        } else {
          _item.order_spilt_id = _cursor.getString(_cursorIndexOfOrderSpiltId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _item.preparation_location_id = null;
        } else {
          _item.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOrderId)) {
          _item.created_order_id = null;
        } else {
          _item.created_order_id = _cursor.getString(_cursorIndexOfCreatedOrderId);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // The raw text, or null for a NULL column, is passed to the converter, which decides what
        // list comes back, including for null input.
        _item.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        // Ingredient text goes through the matching converter in the same way, null included.
        _item.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on every exit path, including a
      // throw from a converter or from a missing column.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the item count and money total across the whole cart. Example: rows with quantity 2
   * and Total 10.5 and with quantity 1 and Total 4.0 give items 3 and total 14.5.
   */
  @Override
  public CartSummary getCartSummary() {
    // An aggregate without GROUP BY always yields one row, even on an empty table. There both sums
    // are NULL, which Android's SQLite cursor reads as 0, so an empty cart reports 0 items and a
    // 0.0 total.
    final String _sql = "SELECT SUM(quantity) as items, SUM(Total) as total FROM DineinCartItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups depend on the aliases items and total in the SQL; renaming either alias
      // makes the lookup throw.
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final CartSummary _result;
      // A null result comes only from a cursor with no row at all.
      if(_cursor.moveToFirst()) {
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

  /**
   * Sums quantity over every row for one menu item, across sizes and addon variants. Example: menu
   * 7 in the cart once with quantity 2 and once with an addon and quantity 3 gives 5.
   */
  @Override
  public int getMenuItemCartCounts(final int menuId) {
    final String _sql = "SELECT (SUM(quantity)) FROM dineincartitem WHERE menu_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int menuId widens to a long without loss for the single placeholder.
    _statement.bindLong(_argIndex, menuId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The sum is a single unnamed column, so it is read by index 0. With no matching rows SUM is
      // NULL and reads as 0, so an item that is not in the cart counts 0.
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

  /**
   * Returns one res_id present in the cart, or 0 when the cart is empty. GROUP BY with LIMIT 1
   * yields a single group's value, so the result identifies the cart's restaurant only when every
   * row carries the same res_id.
   */
  @Override
  public int getRestaurantId() {
    final String _sql = "SELECT res_id FROM dineincartitem GROUP BY res_id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // A single-column result is read by index; the else branch covers the empty table.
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

  /**
   * Looks up a row by primary key, so at most one row can match; null means no stored row has that
   * key.
   */
  @Override
  public DineinCartItem getDineinCartItem(final int dineInCartItemId) {
    final String _sql = "SELECT * FROM dineincartitem WHERE dineInCartItemId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the key the same way the delete and update adapters do in their WHERE clauses.
    _statement.bindLong(_argIndex, dineInCartItemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name column lookup as in getAll, repeated for this query's own cursor.
      final int _cursorIndexOfDineInCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "dineInCartItemId");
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
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderSpiltId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_spilt_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfCreatedOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_order_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final DineinCartItem _result;
      // moveToFirst is false for an empty result, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new DineinCartItem();
        _result.dineInCartItemId = _cursor.getInt(_cursorIndexOfDineInCartItemId);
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
        // Quantity and total are read as stored, so the caller sees the last values written by
        // insert or update.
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
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // Non-zero means the kitchen flag is set, as in getAll.
        _result.sent_to_kitchen = _tmp != 0;
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSpiltId)) {
          _result.order_spilt_id = null;
        } else {
          _result.order_spilt_id = _cursor.getString(_cursorIndexOfOrderSpiltId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOrderId)) {
          _result.created_order_id = null;
        } else {
          _result.created_order_id = _cursor.getString(_cursorIndexOfCreatedOrderId);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // The addon list is rebuilt through the same converter pair as in getAll.
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        // Ingredients are rebuilt the same way, so a NULL column reaches the converter as null.
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches the id column, not the primary key. When several rows share an id, only the first row
   * the cursor yields is mapped, and with no ORDER BY the query does not fix which row that is.
   */
  @Override
  public DineinCartItem getDineinCartItemFromOrderItemId(final int orderItemId) {
    final String _sql = "SELECT * FROM dineincartitem WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // orderItemId fills the only placeholder, compared against id.
    _statement.bindLong(_argIndex, orderItemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDineInCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "dineInCartItemId");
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
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderSpiltId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_spilt_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfCreatedOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_order_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final DineinCartItem _result;
      // Only the first matching row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DineinCartItem();
        _result.dineInCartItemId = _cursor.getInt(_cursorIndexOfDineInCartItemId);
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
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // Same integer-to-boolean rule as the other readers.
        _result.sent_to_kitchen = _tmp != 0;
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSpiltId)) {
          _result.order_spilt_id = null;
        } else {
          _result.order_spilt_id = _cursor.getString(_cursorIndexOfOrderSpiltId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOrderId)) {
          _result.created_order_id = null;
        } else {
          _result.created_order_id = _cursor.getString(_cursorIndexOfCreatedOrderId);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // The addon list for the found row is rebuilt here by the converter.
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_2);
      } else {
        // A null return means no row has that id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a cart row for a menu item in a given size that carries no addon, treating a NULL
   * Addon_name and an empty one alike. A null menuSize is bound as NULL, and menu_size = NULL is
   * never true in SQL, so a null size returns null even when stored rows have a NULL size.
   */
  @Override
  public DineinCartItem getCartMenuItem(final int menuId, final String menuSize) {
    // The parentheses keep the OR inside the addon test. Without them, AND binds first and any row
    // with an empty Addon_name would match whatever its menu_id and size.
    final String _sql = "SELECT * FROM dineincartitem WHERE menu_id=? AND menu_size=? AND (Addon_name is null or Addon_name= '') ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    _argIndex = 2;
    // bindNull is used because the pooled query does not take a null string; the comparison then
    // matches no row.
    if (menuSize == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, menuSize);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs only after both placeholders are filled, since the statement needs exactly 2
    // arguments.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDineInCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "dineInCartItemId");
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
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderSpiltId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_spilt_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfCreatedOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_order_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final DineinCartItem _result;
      // If several rows share the menu item and size without an addon, only the first one the
      // cursor yields is returned.
      if(_cursor.moveToFirst()) {
        _result = new DineinCartItem();
        _result.dineInCartItemId = _cursor.getInt(_cursorIndexOfDineInCartItemId);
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
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // Non-zero reads as true, as in every reader here.
        _result.sent_to_kitchen = _tmp != 0;
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSpiltId)) {
          _result.order_spilt_id = null;
        } else {
          _result.order_spilt_id = _cursor.getString(_cursorIndexOfOrderSpiltId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOrderId)) {
          _result.created_order_id = null;
        } else {
          _result.created_order_id = _cursor.getString(_cursorIndexOfCreatedOrderId);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // Addon list conversion is unchanged here; the SQL filter looks only at Addon_name, not at
        // this list column.
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_2);
      } else {
        // Null here means no addon-free row exists for that item and size.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a row for a menu item whose Addon_name equals the given text exactly. Rows without an
   * addon never match, and a null addonName returns null for the same NULL-comparison reason as in
   * getCartMenuItem. Text comparison uses the column's collation, which in SQLite is
   * case-sensitive unless the column declares otherwise.
   */
  @Override
  public DineinCartItem getCartAddonMenuItem(final int menuId, final String addonName) {
    final String _sql = "SELECT * FROM dineincartitem WHERE menu_id=? AND Addon_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    _argIndex = 2;
    if (addonName == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The addon name is bound as text, so no quoting or escaping is needed in the SQL.
      _statement.bindString(_argIndex, addonName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDineInCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "dineInCartItemId");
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
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderSpiltId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_spilt_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfCreatedOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_order_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final DineinCartItem _result;
      // Size plays no part in this match, so the first row for that item and addon is returned
      // whatever its size.
      if(_cursor.moveToFirst()) {
        _result = new DineinCartItem();
        _result.dineInCartItemId = _cursor.getInt(_cursorIndexOfDineInCartItemId);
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
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // The kitchen flag decodes the same way as elsewhere: zero is false, anything else true.
        _result.sent_to_kitchen = _tmp != 0;
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSpiltId)) {
          _result.order_spilt_id = null;
        } else {
          _result.order_spilt_id = _cursor.getString(_cursorIndexOfOrderSpiltId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOrderId)) {
          _result.created_order_id = null;
        } else {
          _result.created_order_id = _cursor.getString(_cursorIndexOfCreatedOrderId);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // The addon list column is decoded separately from the Addon_name text used in the WHERE
        // clause.
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_2);
      } else {
        // Null means the item has no row carrying that addon name.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the first row for a menu item whose menu_name equals the given text, ignoring size and
   * addon. A null menuName is bound as NULL and therefore matches no row.
   */
  @Override
  public DineinCartItem getCartAddonMenuItemWithName(final int menuId, final String menuName) {
    final String _sql = "SELECT * FROM dineincartitem WHERE menu_id=? AND menu_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    _argIndex = 2;
    if (menuName == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The name is bound as text, so the exact stored string must match.
      _statement.bindString(_argIndex, menuName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDineInCartItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "dineInCartItemId");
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
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderSpiltId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_spilt_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfCreatedOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_order_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final DineinCartItem _result;
      // With several rows for the same name, such as different sizes or addons, only the first one
      // the cursor yields is mapped.
      if(_cursor.moveToFirst()) {
        _result = new DineinCartItem();
        _result.dineInCartItemId = _cursor.getInt(_cursorIndexOfDineInCartItemId);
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
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // Same boolean decoding rule as the other readers.
        _result.sent_to_kitchen = _tmp != 0;
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSpiltId)) {
          _result.order_spilt_id = null;
        } else {
          _result.order_spilt_id = _cursor.getString(_cursorIndexOfOrderSpiltId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOrderId)) {
          _result.created_order_id = null;
        } else {
          _result.created_order_id = _cursor.getString(_cursorIndexOfCreatedOrderId);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // The list columns are decoded through the same converters used everywhere in this class.
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_2);
      } else {
        // Null means no row has that menu_id and menu_name pair.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because ArrayConvertersForDB is only reached through static calls here, so Room has no
   * converter instances to supply to this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
