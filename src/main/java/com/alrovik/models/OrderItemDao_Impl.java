/*
 * Maps OrderItem objects to rows of the OrderItem table and back, working through the RoomDatabase
 * passed to the constructor. Writes use three entity adapters (insert, delete, update) and three
 * shared statements for bulk deletes. All six are built once in the constructor and reused, and
 * every write runs in its own transaction that commits only when setTransactionSuccessful is
 * reached. Reads bind their arguments to a pooled query, walk a cursor, and rebuild each OrderItem
 * field by field, turning 0/1 integers back into booleans and stored strings back into addon and
 * ingredient lists through ArrayConvertersForDB. The bind order in the insert and update binders
 * must stay in step with the column lists in their SQL.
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
import com.alrovik.models.DineinModels.OrderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unchecked and deprecation warnings are silenced for the whole class, so code added anywhere in
 * it will not be flagged for either kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderItemDao_Impl implements OrderItemDao {
  // Shared by every adapter and statement below; the write methods open their transactions on it
  // and the read methods run their queries through it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement; both insertLong and insert use it, so a change to its
  // SQL or bind order affects both methods.
  private final EntityInsertionAdapter<OrderItem> __insertionAdapterOfOrderItem;

  // Deletes by the _id column only; no other field of the item passed in is read.
  private final EntityDeletionOrUpdateAdapter<OrderItem> __deletionAdapterOfOrderItem;

  // Rewrites all 31 columns of the row whose _id matches the item's _id.
  private final EntityDeletionOrUpdateAdapter<OrderItem> __updateAdapterOfOrderItem;

  // Reused statement that deletes by the text column order_id; it serves deleteAll(String).
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reused statement that deletes by the integer column _order_id; it serves deleteAll(int). The
  // _1 suffix only separates it from the String overload's statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  // Reused statement that removes every row; it serves nukeTable.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  // Nothing here touches the database. Each createQuery only supplies the SQL that its adapter or
  // statement compiles when it is used.
  public OrderItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // One adapter instance serves every insert, so its bind method must write all 31 indexes on
    // each call.
    this.__insertionAdapterOfOrderItem = new EntityInsertionAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        // The 31 placeholders line up one to one with the column list and with bind indexes 1 to
        // 31 below. nullif(?, 0) sends NULL when _id is 0, so an item that has never been stored
        // gets a key chosen by SQLite, provided _id is the table's integer row key. Because of OR
        // REPLACE, a non-zero _id that already exists replaces that row whole. For example, _id 0
        // is stored under a new key, while _id 12 overwrites row 12.
        return "INSERT OR REPLACE INTO `OrderItem` (`_id`,`_order_id`,`_order_split_id`,`id`,`product_id`,`product_name`,`product_short_name`,`product_description`,`order_id`,`updater_id`,`order_split_id`,`preparation_location_id`,`special_instruction`,`category_name`,`price`,`sub_total`,`addons_price`,`ingredients_price`,`instruction_price`,`total`,`web_price`,`delivery_price`,`takeaway_price`,`waiting_price`,`quantity`,`sent_to_kitchen`,`misc`,`is_banquet`,`menu_id`,`order_item_addons`,`order_item_ingredients`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per inserted item with the statement built from createQuery; it writes indexes
      // in exactly the column order of the SQL above.
      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        // _id is bound as given. The SQL, not this line, turns 0 into NULL.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value._order_id);
        stmt.bindLong(3, value._order_split_id);
        // Each nullable string gets an explicit bindNull because the same compiled statement
        // serves successive items, and a skipped index could keep the value bound for the previous
        // item.
        if (value.id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.id);
        }
        if (value.product_id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.product_id);
        }
        if (value.product_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.product_name);
        }
        if (value.product_short_name == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.product_short_name);
        }
        if (value.product_description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.product_description);
        }
        if (value.order_id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.order_id);
        }
        if (value.updater_id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.updater_id);
        }
        if (value.order_split_id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.order_split_id);
        }
        if (value.preparation_location_id == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.preparation_location_id);
        }
        if (value.special_instruction == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.special_instruction);
        }
        // Index 14 is the last string column. Indexes 15 to 24 that follow are the ten price
        // fields in the SQL's order.
        if (value.category_name == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.category_name);
        }
        // Prices are bound as doubles, but the read methods bring them back through getFloat, so a
        // value survives the round trip only to float precision.
        stmt.bindDouble(15, value.price);
        stmt.bindDouble(16, value.sub_total);
        stmt.bindDouble(17, value.addons_price);
        stmt.bindDouble(18, value.ingredients_price);
        stmt.bindDouble(19, value.instruction_price);
        stmt.bindDouble(20, value.total);
        stmt.bindDouble(21, value.web_price);
        stmt.bindDouble(22, value.delivery_price);
        stmt.bindDouble(23, value.takeaway_price);
        stmt.bindDouble(24, value.waiting_price);
        // quantity goes in at index 25 as an integer and is read back with getInt.
        stmt.bindLong(25, value.quantity);
        // Booleans are stored as integers, true as 1 and false as 0; for example, sent_to_kitchen
        // true binds 1 at index 26.
        final int _tmp;
        _tmp = value.sent_to_kitchen ? 1 : 0;
        stmt.bindLong(26, _tmp);
        final int _tmp_1;
        _tmp_1 = value.misc ? 1 : 0;
        stmt.bindLong(27, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.is_banquet ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        // menu_id at index 29 is also the column that view(int) filters on.
        stmt.bindLong(29, value.menu_id);
        // The addon list is flattened to one string by ArrayConvertersForDB. A null result is
        // stored as SQL NULL, and the read methods hand that NULL back to stringToSomeObjectList
        // as null.
        final String _tmp_3 = ArrayConvertersForDB.someObjectListToString(value.order_item_addons);
        if (_tmp_3 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_3);
        }
        // The ingredient list fills index 31, the last placeholder. Adding a column means
        // extending both the SQL and this sequence at the same position.
        final String _tmp_4 = ArrayConvertersForDB.ingredientListToString(value.order_item_ingredients);
        if (_tmp_4 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_4);
        }
      }
    };
    // Built on the same database; its handle method runs the DELETE once for each item passed in.
    this.__deletionAdapterOfOrderItem = new EntityDeletionOrUpdateAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        // Only _id identifies the row, so two items with the same product and order but different
        // _id values are separate rows.
        return "DELETE FROM `OrderItem` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        // If no row has this _id, the delete affects nothing and raises no error.
        stmt.bindLong(1, value._id);
      }
    };
    // The update adapter reuses the insert's column order for its SET list, then appends the key
    // as the last parameter.
    this.__updateAdapterOfOrderItem = new EntityDeletionOrUpdateAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        // There are 32 placeholders: 31 SET values in the insert's order plus the WHERE key. OR
        // REPLACE means that if the new values collide with a unique constraint held by another
        // row, that other row is removed so the update can go ahead. An _id that is not in the
        // table creates nothing; the statement simply matches no row.
        return "UPDATE OR REPLACE `OrderItem` SET `_id` = ?,`_order_id` = ?,`_order_split_id` = ?,`id` = ?,`product_id` = ?,`product_name` = ?,`product_short_name` = ?,`product_description` = ?,`order_id` = ?,`updater_id` = ?,`order_split_id` = ?,`preparation_location_id` = ?,`special_instruction` = ?,`category_name` = ?,`price` = ?,`sub_total` = ?,`addons_price` = ?,`ingredients_price` = ?,`instruction_price` = ?,`total` = ?,`web_price` = ?,`delivery_price` = ?,`takeaway_price` = ?,`waiting_price` = ?,`quantity` = ?,`sent_to_kitchen` = ?,`misc` = ?,`is_banquet` = ?,`menu_id` = ?,`order_item_addons` = ?,`order_item_ingredients` = ? WHERE `_id` = ?";
      }

      // Writes indexes 1 to 31 exactly as the insert binder does, then index 32 for the WHERE
      // clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        // _id is set to the same value it is matched on, so the key stays as it was; for an item
        // with _id 7, both index 1 and index 32 carry 7.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value._order_id);
        stmt.bindLong(3, value._order_split_id);
        // A null field binds NULL here, so updating with a null clears the stored column rather
        // than leaving its old value in place.
        if (value.id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.id);
        }
        if (value.product_id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.product_id);
        }
        if (value.product_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.product_name);
        }
        if (value.product_short_name == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.product_short_name);
        }
        if (value.product_description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.product_description);
        }
        if (value.order_id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.order_id);
        }
        if (value.updater_id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.updater_id);
        }
        if (value.order_split_id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.order_split_id);
        }
        if (value.preparation_location_id == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.preparation_location_id);
        }
        if (value.special_instruction == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.special_instruction);
        }
        if (value.category_name == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.category_name);
        }
        // Same order for prices 15 to 24 as the insert binder. Moving a field here without moving
        // its column in the SET list would write it into the wrong column.
        stmt.bindDouble(15, value.price);
        stmt.bindDouble(16, value.sub_total);
        stmt.bindDouble(17, value.addons_price);
        stmt.bindDouble(18, value.ingredients_price);
        stmt.bindDouble(19, value.instruction_price);
        stmt.bindDouble(20, value.total);
        stmt.bindDouble(21, value.web_price);
        stmt.bindDouble(22, value.delivery_price);
        stmt.bindDouble(23, value.takeaway_price);
        stmt.bindDouble(24, value.waiting_price);
        stmt.bindLong(25, value.quantity);
        // Same 1/0 encoding as the insert, so a later read treats any non-zero value as true.
        final int _tmp;
        _tmp = value.sent_to_kitchen ? 1 : 0;
        stmt.bindLong(26, _tmp);
        final int _tmp_1;
        _tmp_1 = value.misc ? 1 : 0;
        stmt.bindLong(27, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.is_banquet ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        stmt.bindLong(29, value.menu_id);
        // The addon list goes through the same converter as on insert; a null string clears the
        // column.
        final String _tmp_3 = ArrayConvertersForDB.someObjectListToString(value.order_item_addons);
        if (_tmp_3 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_3);
        }
        final String _tmp_4 = ArrayConvertersForDB.ingredientListToString(value.order_item_ingredients);
        if (_tmp_4 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_4);
        }
        // Index 32 is the WHERE parameter. It is the item's current _id, so an update can never
        // move a row to a new key.
        stmt.bindLong(32, value._id);
      }
    };
    // Shared statement for deleteAll(String); callers acquire it, bind, execute and release it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the text column order_id, not the integer _order_id that the other overload
        // uses.
        final String _query = "DELETE FROM OrderItem WHERE order_id=?";
        return _query;
      }
    };
    // Shared statement for deleteAll(int); it is kept apart from the String version because the
    // two filter different columns.
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the integer column _order_id, the same column list(int) filters on.
        final String _query = "DELETE FROM OrderItem WHERE _order_id=?";
        return _query;
      }
    };
    // Shared statement for nukeTable; it takes no arguments, so nothing is bound before it runs.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so it removes every row in the table.
        final String _query = "DELETE FROM OrderItem";
        return _query;
      }
    };
  }

  // Inserts or replaces one item in its own transaction and returns the row id SQLite reports for
  // it. With _id 0 this is the newly assigned key. The id is only returned, not written into
  // order, so callers that keep the object must copy it back themselves.
  @Override
  public long insertLong(final OrderItem order) {
    // Fails fast on the calling thread before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls the change back.
      final long _result = __insertionAdapterOfOrderItem.insertAndReturnId(order);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction always runs and commits only when the success flag was set; without it the
      // database would stay inside an open transaction.
      __db.endTransaction();
    }
  }

  // Same path as insertLong but discards the row id; use insertLong when the assigned key is
  // needed.
  @Override
  public void insert(final OrderItem order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // OR REPLACE applies here as well, so inserting an item whose non-zero _id already exists
      // overwrites that row.
      __insertionAdapterOfOrderItem.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose _id equals order._id, in its own transaction.
  @Override
  public void delete(final OrderItem order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were removed, and that count is dropped here, so a caller
      // cannot tell a missing row from a deleted one.
      __deletionAdapterOfOrderItem.handle(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row with all the item's current fields, matched by _id, in its own
  // transaction.
  @Override
  public void update(final OrderItem order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count from handle is dropped, so updating an item that is not stored goes
      // unnoticed and does not insert it.
      __updateAdapterOfOrderItem.handle(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every item whose text order_id equals the argument, in one transaction.
  @Override
  public void deleteAll(final String order_id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must be returned through release, as the
    // finally block does, or later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // A null order_id binds NULL. Since order_id = NULL is never true in SQL, the call then
    // deletes nothing.
    if (order_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, order_id);
    }
    // The argument is bound before the transaction starts, because binding touches no table and
    // only the execution needs the transaction.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed; the count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction in finally, so the statement is returned even when the
      // delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Deletes every item of the order whose integer _order_id matches; for example, 5 removes every
  // row with _order_id 5 and leaves rows of other orders alone.
  @Override
  public void deleteAll(final int _order_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    int _argIndex = 1;
    // An int has no null case, so it is bound directly.
    _stmt.bindLong(_argIndex, _order_id);
    __db.beginTransaction();
    try {
      // All matching rows go in one statement, so either every one is removed or, on failure, none
      // are.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  // Empties the whole table in one transaction, for every order and split; afterwards
  // getCartSummary sums over no rows and count returns 0.
  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // No arguments to bind, so the transaction can start right after the statement is acquired.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded, as in the other bulk deletes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  // Reads every row into a new list in cursor order. An empty table gives an empty list, never
  // null.
  @Override
  public List<OrderItem> getAll() {
    final String _sql = "SELECT * FROM OrderItem";
    // A pooled query object with no argument slots. It goes back to the pool through release in
    // finally and must not be used once the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without a cancellation signal, so once started the query runs to completion or fails.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if any of the 31 names is missing, so a schema change that drops or renames a column fails
      // here rather than filling the wrong fields.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOf_order_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOf_order_split_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      // _id and id are different columns: the integer key used by delete and update, and a
      // separate text identifier that view(String) matches. The _1 suffix only tells their index
      // variables apart.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_short_name");
      final int _cursorIndexOfProductDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "product_description");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfSpecialInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "special_instruction");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_total");
      final int _cursorIndexOfAddonsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "addons_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfWebPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "web_price");
      final int _cursorIndexOfDeliveryPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_price");
      final int _cursorIndexOfTakeawayPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "takeaway_price");
      final int _cursorIndexOfWaitingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "waiting_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final int _cursorIndexOfIsBanquet = CursorUtil.getColumnIndexOrThrow(_cursor, "is_banquet");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      // Sized from getCount so the list need not grow while it fills.
      final List<OrderItem> _result = new ArrayList<OrderItem>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once, the
      // first included.
      while(_cursor.moveToNext()) {
        final OrderItem _item;
        _item = new OrderItem();
        // The three integer columns are read with getInt straight into the item.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item._order_id = _cursor.getInt(_cursorIndexOf_order_id);
        _item._order_split_id = _cursor.getInt(_cursorIndexOf_order_split_id);
        // Each text column is checked with isNull first, so a stored NULL stays null on the item
        // instead of depending on what getString returns for NULL.
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.product_id = null;
        } else {
          _item.product_id = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.product_name = null;
        } else {
          _item.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductShortName)) {
          _item.product_short_name = null;
        } else {
          _item.product_short_name = _cursor.getString(_cursorIndexOfProductShortName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDescription)) {
          _item.product_description = null;
        } else {
          _item.product_description = _cursor.getString(_cursorIndexOfProductDescription);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _item.updater_id = null;
        } else {
          _item.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSplitId)) {
          _item.order_split_id = null;
        } else {
          _item.order_split_id = _cursor.getString(_cursorIndexOfOrderSplitId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _item.preparation_location_id = null;
        } else {
          _item.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfSpecialInstruction)) {
          _item.special_instruction = null;
        } else {
          _item.special_instruction = _cursor.getString(_cursorIndexOfSpecialInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _item.category_name = null;
        } else {
          _item.category_name = _cursor.getString(_cursorIndexOfCategoryName);
        }
        // Prices were bound as doubles but come back as floats; for example, a stored 12.345678901
        // returns as about 12.345679.
        _item.price = _cursor.getFloat(_cursorIndexOfPrice);
        _item.sub_total = _cursor.getFloat(_cursorIndexOfSubTotal);
        _item.addons_price = _cursor.getFloat(_cursorIndexOfAddonsPrice);
        _item.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        _item.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _item.total = _cursor.getFloat(_cursorIndexOfTotal);
        _item.web_price = _cursor.getFloat(_cursorIndexOfWebPrice);
        _item.delivery_price = _cursor.getFloat(_cursorIndexOfDeliveryPrice);
        _item.takeaway_price = _cursor.getFloat(_cursorIndexOfTakeawayPrice);
        _item.waiting_price = _cursor.getFloat(_cursorIndexOfWaitingPrice);
        // quantity comes back as an int; it is the value getCartSummary adds up.
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // Any non-zero integer reads as true and only 0 reads as false, so a stored 2 also gives
        // true.
        _item.sent_to_kitchen = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMisc);
        _item.misc = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBanquet);
        _item.is_banquet = _tmp_2 != 0;
        _item.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        // A NULL addons column reaches stringToSomeObjectList as null; what list, if any, that
        // produces is up to the converter.
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        _item.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        // The ingredient column follows the same NULL-to-null path through its own converter.
        _item.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_4);
        _result.add(_item);
      }
      // The list holds new OrderItem objects, detached from the cursor, so it stays usable after
      // the cursor closes.
      return _result;
    } finally {
      // The cursor is closed and the query released even when a column lookup or a converter
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the items whose integer _order_id equals the argument; for example, order 5 with three
  // rows gives a list of three, and an unknown order gives an empty list.
  @Override
  public List<OrderItem> list(final int order_id) {
    final String _sql = "SELECT * FROM OrderItem WHERE _order_id=?";
    // One argument slot. A pooled object may be handed back, so the slot is always bound before
    // the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is bound as a long; no null case exists.
    _statement.bindLong(_argIndex, order_id);
    __db.assertNotSuspendingTransaction();
    // The query uses the same path as getAll, only narrowed by the bound _order_id.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name as in getAll, so the mapping does not depend on the
      // table's column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOf_order_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOf_order_split_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_short_name");
      final int _cursorIndexOfProductDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "product_description");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfSpecialInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "special_instruction");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_total");
      final int _cursorIndexOfAddonsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "addons_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfWebPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "web_price");
      final int _cursorIndexOfDeliveryPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_price");
      final int _cursorIndexOfTakeawayPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "takeaway_price");
      final int _cursorIndexOfWaitingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "waiting_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final int _cursorIndexOfIsBanquet = CursorUtil.getColumnIndexOrThrow(_cursor, "is_banquet");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      // An order with no rows still returns an empty list rather than null.
      final List<OrderItem> _result = new ArrayList<OrderItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderItem _item;
        _item = new OrderItem();
        // _order_id on each returned item equals the argument, since it is the filtered column.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item._order_id = _cursor.getInt(_cursorIndexOf_order_id);
        _item._order_split_id = _cursor.getInt(_cursorIndexOf_order_split_id);
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.product_id = null;
        } else {
          _item.product_id = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.product_name = null;
        } else {
          _item.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductShortName)) {
          _item.product_short_name = null;
        } else {
          _item.product_short_name = _cursor.getString(_cursorIndexOfProductShortName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDescription)) {
          _item.product_description = null;
        } else {
          _item.product_description = _cursor.getString(_cursorIndexOfProductDescription);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _item.updater_id = null;
        } else {
          _item.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSplitId)) {
          _item.order_split_id = null;
        } else {
          _item.order_split_id = _cursor.getString(_cursorIndexOfOrderSplitId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _item.preparation_location_id = null;
        } else {
          _item.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfSpecialInstruction)) {
          _item.special_instruction = null;
        } else {
          _item.special_instruction = _cursor.getString(_cursorIndexOfSpecialInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _item.category_name = null;
        } else {
          _item.category_name = _cursor.getString(_cursorIndexOfCategoryName);
        }
        // Float precision applies to these prices as in getAll.
        _item.price = _cursor.getFloat(_cursorIndexOfPrice);
        _item.sub_total = _cursor.getFloat(_cursorIndexOfSubTotal);
        _item.addons_price = _cursor.getFloat(_cursorIndexOfAddonsPrice);
        _item.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        _item.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _item.total = _cursor.getFloat(_cursorIndexOfTotal);
        _item.web_price = _cursor.getFloat(_cursorIndexOfWebPrice);
        _item.delivery_price = _cursor.getFloat(_cursorIndexOfDeliveryPrice);
        _item.takeaway_price = _cursor.getFloat(_cursorIndexOfTakeawayPrice);
        _item.waiting_price = _cursor.getFloat(_cursorIndexOfWaitingPrice);
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // The 1/0 flag becomes a boolean; any non-zero value gives true.
        _item.sent_to_kitchen = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMisc);
        _item.misc = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBanquet);
        _item.is_banquet = _tmp_2 != 0;
        _item.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // Addon strings are decoded per row, so a large order pays one conversion per item.
        _item.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _item.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_4);
        _result.add(_item);
      }
      // Row order follows the cursor; there is no ORDER BY, so callers must not rely on insertion
      // order.
      return _result;
    } finally {
      // Cleanup runs on every path, including when the loop throws part way.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the items whose text order_id equals the argument. A null argument yields an empty
  // list, because NULL never equals anything in SQL.
  @Override
  public List<OrderItem> list(final String order_id) {
    final String _sql = "SELECT * FROM OrderItem WHERE order_id=?";
    // One argument slot for the text order id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null is bound explicitly, since the pooled statement may hold an earlier binding.
    if (order_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, order_id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs over the whole table filtered by order_id; no transaction is opened for reads here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same 31 lookups by name; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOf_order_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOf_order_split_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_short_name");
      final int _cursorIndexOfProductDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "product_description");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfSpecialInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "special_instruction");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_total");
      final int _cursorIndexOfAddonsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "addons_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfWebPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "web_price");
      final int _cursorIndexOfDeliveryPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_price");
      final int _cursorIndexOfTakeawayPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "takeaway_price");
      final int _cursorIndexOfWaitingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "waiting_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final int _cursorIndexOfIsBanquet = CursorUtil.getColumnIndexOrThrow(_cursor, "is_banquet");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final List<OrderItem> _result = new ArrayList<OrderItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderItem _item;
        _item = new OrderItem();
        // Every row is built from scratch, so no state carries over from the previous row.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item._order_id = _cursor.getInt(_cursorIndexOf_order_id);
        _item._order_split_id = _cursor.getInt(_cursorIndexOf_order_split_id);
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.product_id = null;
        } else {
          _item.product_id = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.product_name = null;
        } else {
          _item.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductShortName)) {
          _item.product_short_name = null;
        } else {
          _item.product_short_name = _cursor.getString(_cursorIndexOfProductShortName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDescription)) {
          _item.product_description = null;
        } else {
          _item.product_description = _cursor.getString(_cursorIndexOfProductDescription);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _item.updater_id = null;
        } else {
          _item.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSplitId)) {
          _item.order_split_id = null;
        } else {
          _item.order_split_id = _cursor.getString(_cursorIndexOfOrderSplitId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _item.preparation_location_id = null;
        } else {
          _item.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfSpecialInstruction)) {
          _item.special_instruction = null;
        } else {
          _item.special_instruction = _cursor.getString(_cursorIndexOfSpecialInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _item.category_name = null;
        } else {
          _item.category_name = _cursor.getString(_cursorIndexOfCategoryName);
        }
        // Price fields get float precision on the way back, as in the other readers.
        _item.price = _cursor.getFloat(_cursorIndexOfPrice);
        _item.sub_total = _cursor.getFloat(_cursorIndexOfSubTotal);
        _item.addons_price = _cursor.getFloat(_cursorIndexOfAddonsPrice);
        _item.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        _item.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _item.total = _cursor.getFloat(_cursorIndexOfTotal);
        _item.web_price = _cursor.getFloat(_cursorIndexOfWebPrice);
        _item.delivery_price = _cursor.getFloat(_cursorIndexOfDeliveryPrice);
        _item.takeaway_price = _cursor.getFloat(_cursorIndexOfTakeawayPrice);
        _item.waiting_price = _cursor.getFloat(_cursorIndexOfWaitingPrice);
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        // Same 0/1 decoding as the other readers.
        _item.sent_to_kitchen = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMisc);
        _item.misc = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBanquet);
        _item.is_banquet = _tmp_2 != 0;
        _item.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // A NULL addons column reaches the converter as null.
        _item.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _item.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_4);
        _result.add(_item);
      }
      // Returned to the caller as a fresh list; changes to it do not touch the database.
      return _result;
    } finally {
      // Closing and releasing after the return value is built keeps the objects intact, since they
      // hold no cursor reference.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one item by its text id. Returns null when no row matches or the argument is null.
  // There is no ORDER BY, so if several rows share an id, which one comes back is not fixed.
  @Override
  public OrderItem view(final String order_item_id) {
    // Filters on the text column id, not on the integer key _id that getDineinOrderItem uses.
    final String _sql = "SELECT * FROM OrderItem WHERE id=?";
    // One slot for the id string.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL and so never matches a row.
    if (order_item_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, order_item_id);
    }
    // The check runs after binding but before the query, as in the other readers.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 31 columns are resolved even though at most one row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOf_order_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOf_order_split_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_short_name");
      final int _cursorIndexOfProductDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "product_description");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfSpecialInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "special_instruction");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_total");
      final int _cursorIndexOfAddonsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "addons_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfWebPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "web_price");
      final int _cursorIndexOfDeliveryPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_price");
      final int _cursorIndexOfTakeawayPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "takeaway_price");
      final int _cursorIndexOfWaitingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "waiting_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final int _cursorIndexOfIsBanquet = CursorUtil.getColumnIndexOrThrow(_cursor, "is_banquet");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final OrderItem _result;
      // Only the first row is read. moveToFirst is false for an empty result, and the method then
      // returns null.
      if (_cursor.moveToFirst()) {
        // A new object is created only when a row exists, so callers must check the result for
        // null.
        _result = new OrderItem();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result._order_id = _cursor.getInt(_cursorIndexOf_order_id);
        _result._order_split_id = _cursor.getInt(_cursorIndexOf_order_split_id);
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.product_id = null;
        } else {
          _result.product_id = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _result.product_name = null;
        } else {
          _result.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductShortName)) {
          _result.product_short_name = null;
        } else {
          _result.product_short_name = _cursor.getString(_cursorIndexOfProductShortName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDescription)) {
          _result.product_description = null;
        } else {
          _result.product_description = _cursor.getString(_cursorIndexOfProductDescription);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSplitId)) {
          _result.order_split_id = null;
        } else {
          _result.order_split_id = _cursor.getString(_cursorIndexOfOrderSplitId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfSpecialInstruction)) {
          _result.special_instruction = null;
        } else {
          _result.special_instruction = _cursor.getString(_cursorIndexOfSpecialInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _result.category_name = null;
        } else {
          _result.category_name = _cursor.getString(_cursorIndexOfCategoryName);
        }
        // The prices are read back as floats.
        _result.price = _cursor.getFloat(_cursorIndexOfPrice);
        _result.sub_total = _cursor.getFloat(_cursorIndexOfSubTotal);
        _result.addons_price = _cursor.getFloat(_cursorIndexOfAddonsPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
        _result.web_price = _cursor.getFloat(_cursorIndexOfWebPrice);
        _result.delivery_price = _cursor.getFloat(_cursorIndexOfDeliveryPrice);
        _result.takeaway_price = _cursor.getFloat(_cursorIndexOfTakeawayPrice);
        _result.waiting_price = _cursor.getFloat(_cursorIndexOfWaitingPrice);
        _result.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        _result.sent_to_kitchen = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMisc);
        _result.misc = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBanquet);
        _result.is_banquet = _tmp_2 != 0;
        _result.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // The addon list is decoded only for the single returned row.
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_4);
      } else {
        // No match gives null rather than an empty OrderItem.
        _result = null;
      }
      // Holds either the filled item or null, decided by moveToFirst.
      return _result;
    } finally {
      // Released whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one item whose menu_id matches, or null. Several items can share a menu_id and there
  // is no ORDER BY, so callers get an unspecified one of them.
  @Override
  public OrderItem view(final int menu_id) {
    // menu_id is the integer bound at index 29 by the insert and update binders.
    final String _sql = "SELECT * FROM OrderItem WHERE menu_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int menu id is bound directly.
    _statement.bindLong(_argIndex, menu_id);
    __db.assertNotSuspendingTransaction();
    // The query can match many rows, but only the first is used below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same column lookups as the other single-row readers.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOf_order_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOf_order_split_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_short_name");
      final int _cursorIndexOfProductDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "product_description");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfSpecialInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "special_instruction");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_total");
      final int _cursorIndexOfAddonsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "addons_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfWebPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "web_price");
      final int _cursorIndexOfDeliveryPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_price");
      final int _cursorIndexOfTakeawayPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "takeaway_price");
      final int _cursorIndexOfWaitingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "waiting_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final int _cursorIndexOfIsBanquet = CursorUtil.getColumnIndexOrThrow(_cursor, "is_banquet");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final OrderItem _result;
      // Rows after the first are never visited, even when several match.
      if (_cursor.moveToFirst()) {
        _result = new OrderItem();
        // The returned item keeps its own _id, which can then be passed to update or delete.
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result._order_id = _cursor.getInt(_cursorIndexOf_order_id);
        _result._order_split_id = _cursor.getInt(_cursorIndexOf_order_split_id);
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.product_id = null;
        } else {
          _result.product_id = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _result.product_name = null;
        } else {
          _result.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductShortName)) {
          _result.product_short_name = null;
        } else {
          _result.product_short_name = _cursor.getString(_cursorIndexOfProductShortName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDescription)) {
          _result.product_description = null;
        } else {
          _result.product_description = _cursor.getString(_cursorIndexOfProductDescription);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSplitId)) {
          _result.order_split_id = null;
        } else {
          _result.order_split_id = _cursor.getString(_cursorIndexOfOrderSplitId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfSpecialInstruction)) {
          _result.special_instruction = null;
        } else {
          _result.special_instruction = _cursor.getString(_cursorIndexOfSpecialInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _result.category_name = null;
        } else {
          _result.category_name = _cursor.getString(_cursorIndexOfCategoryName);
        }
        // Prices are read as floats, as in every reader here.
        _result.price = _cursor.getFloat(_cursorIndexOfPrice);
        _result.sub_total = _cursor.getFloat(_cursorIndexOfSubTotal);
        _result.addons_price = _cursor.getFloat(_cursorIndexOfAddonsPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
        _result.web_price = _cursor.getFloat(_cursorIndexOfWebPrice);
        _result.delivery_price = _cursor.getFloat(_cursorIndexOfDeliveryPrice);
        _result.takeaway_price = _cursor.getFloat(_cursorIndexOfTakeawayPrice);
        _result.waiting_price = _cursor.getFloat(_cursorIndexOfWaitingPrice);
        _result.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        _result.sent_to_kitchen = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMisc);
        _result.misc = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBanquet);
        _result.is_banquet = _tmp_2 != 0;
        _result.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        // The addon converter runs once for the chosen row.
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_4);
      } else {
        // No item with this menu_id gives null.
        _result = null;
      }
      // At most one object is returned, even when the table holds several matching rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the items in the split with the given integer _order_split_id; for example, a split
  // holding three rows gives 3 and an unused split gives 0.
  @Override
  public int count(final int split_id) {
    // COUNT(*) always yields exactly one row, so the value is read by position 0 with no name
    // lookup.
    final String _sql = "SELECT COUNT(*) FROM OrderItem WHERE _order_split_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The split id is bound as a long.
    _statement.bindLong(_argIndex, split_id);
    __db.assertNotSuspendingTransaction();
    // Only the aggregate is fetched; no OrderItem objects are built.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Reads the single aggregate row when it is present.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // A fallback for a result with no row. COUNT(*) itself returns 0 when nothing matches, so
        // both paths give 0.
        _result = 0;
      }
      return _result;
    } finally {
      // Cleanup mirrors the other readers.
      _cursor.close();
      _statement.release();
    }
  }

  // Totals quantity and total across every row of the table, whatever their order or split.
  @Override
  public CartSummary getCartSummary() {
    // SQLite names are case-insensitive, so Total and orderitem refer to the total column and the
    // OrderItem table. The aliases items and total are the names looked up below. For example,
    // rows with quantity 2 and total 10.5 plus quantity 1 and total 4.0 give items 3 and total
    // 14.5.
    final String _sql = "SELECT SUM(quantity) as items, SUM(Total) as total FROM orderitem";
    // No arguments, so the query has zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The aliases from the SQL, not table columns, are what these lookups find.
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final CartSummary _result;
      // An aggregate without GROUP BY returns one row even for an empty table, so this branch runs
      // then too. Both sums are NULL in that case, and the values read are whatever the cursor
      // returns for NULL.
      if (_cursor.moveToFirst()) {
        _result = new CartSummary();
        // items is read as an int and total as a float, so the summed total is held at float
        // precision.
        _result.items = _cursor.getInt(_cursorIndexOfItems);
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
      } else {
        // Reached only if the query returns no row at all.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are released on every path, as in the other readers.
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches the single row whose integer _id matches, or null. It pairs with delete and update,
  // which key on the same column.
  @Override
  public OrderItem getDineinOrderItem(final int _id) {
    // The lowercase orderitem names the same table as OrderItem, because SQLite table names are
    // case-insensitive.
    final String _sql = "SELECT * FROM orderitem WHERE _id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // _id is bound as a long; an id of 0 matches nothing once the insert has stored NULL or a
    // fresh key for it.
    _statement.bindLong(_argIndex, _id);
    __db.assertNotSuspendingTransaction();
    // At most one row can match if _id is the row key, so no ordering is needed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same 31 column lookups as the other readers.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOf_order_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOf_order_split_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_short_name");
      final int _cursorIndexOfProductDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "product_description");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfPreparationLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "preparation_location_id");
      final int _cursorIndexOfSpecialInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "special_instruction");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_total");
      final int _cursorIndexOfAddonsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "addons_price");
      final int _cursorIndexOfIngredientsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients_price");
      final int _cursorIndexOfInstructionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction_price");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfWebPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "web_price");
      final int _cursorIndexOfDeliveryPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_price");
      final int _cursorIndexOfTakeawayPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "takeaway_price");
      final int _cursorIndexOfWaitingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "waiting_price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfSentToKitchen = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_to_kitchen");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final int _cursorIndexOfIsBanquet = CursorUtil.getColumnIndexOrThrow(_cursor, "is_banquet");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menu_id");
      final int _cursorIndexOfOrderItemAddons = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_addons");
      final int _cursorIndexOfOrderItemIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "order_item_ingredients");
      final OrderItem _result;
      // The row is read only when present; otherwise the result stays null.
      if (_cursor.moveToFirst()) {
        _result = new OrderItem();
        // The returned _id equals the argument, since it is the filtered column.
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result._order_id = _cursor.getInt(_cursorIndexOf_order_id);
        _result._order_split_id = _cursor.getInt(_cursorIndexOf_order_split_id);
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.product_id = null;
        } else {
          _result.product_id = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _result.product_name = null;
        } else {
          _result.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductShortName)) {
          _result.product_short_name = null;
        } else {
          _result.product_short_name = _cursor.getString(_cursorIndexOfProductShortName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDescription)) {
          _result.product_description = null;
        } else {
          _result.product_description = _cursor.getString(_cursorIndexOfProductDescription);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _result.updater_id = null;
        } else {
          _result.updater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderSplitId)) {
          _result.order_split_id = null;
        } else {
          _result.order_split_id = _cursor.getString(_cursorIndexOfOrderSplitId);
        }
        if (_cursor.isNull(_cursorIndexOfPreparationLocationId)) {
          _result.preparation_location_id = null;
        } else {
          _result.preparation_location_id = _cursor.getString(_cursorIndexOfPreparationLocationId);
        }
        if (_cursor.isNull(_cursorIndexOfSpecialInstruction)) {
          _result.special_instruction = null;
        } else {
          _result.special_instruction = _cursor.getString(_cursorIndexOfSpecialInstruction);
        }
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _result.category_name = null;
        } else {
          _result.category_name = _cursor.getString(_cursorIndexOfCategoryName);
        }
        _result.price = _cursor.getFloat(_cursorIndexOfPrice);
        _result.sub_total = _cursor.getFloat(_cursorIndexOfSubTotal);
        _result.addons_price = _cursor.getFloat(_cursorIndexOfAddonsPrice);
        _result.ingredients_price = _cursor.getFloat(_cursorIndexOfIngredientsPrice);
        _result.instruction_price = _cursor.getFloat(_cursorIndexOfInstructionPrice);
        // total here is the per-row value that getCartSummary adds up across rows.
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
        _result.web_price = _cursor.getFloat(_cursorIndexOfWebPrice);
        _result.delivery_price = _cursor.getFloat(_cursorIndexOfDeliveryPrice);
        _result.takeaway_price = _cursor.getFloat(_cursorIndexOfTakeawayPrice);
        _result.waiting_price = _cursor.getFloat(_cursorIndexOfWaitingPrice);
        _result.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSentToKitchen);
        _result.sent_to_kitchen = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMisc);
        _result.misc = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBanquet);
        _result.is_banquet = _tmp_2 != 0;
        _result.menu_id = _cursor.getInt(_cursorIndexOfMenuId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOrderItemAddons)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfOrderItemAddons);
        }
        _result.order_item_addons = ArrayConvertersForDB.stringToSomeObjectList(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOrderItemIngredients)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOrderItemIngredients);
        }
        _result.order_item_ingredients = ArrayConvertersForDB.stringToIngredientList(_tmp_4);
      } else {
        // An unknown _id gives null.
        _result = null;
      }
      // Either the single matching item or null.
      return _result;
    } finally {
      // Closing here frees the cursor even when a converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so no converter instances have to be supplied for this DAO. The list
  // columns are converted through static calls on ArrayConvertersForDB.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
