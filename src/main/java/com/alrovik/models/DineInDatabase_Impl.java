/*
 * Concrete Room database behind DineInDatabase, holding one CartItem table. createOpenHelper
 * builds a RoomOpenHelper delegate that creates, drops, opens and checks that table, then passes
 * the callback to the configured SQLite helper factory. createInvalidationTracker registers the
 * same table for change tracking. cartDao builds one DAO per database instance and caches it in a
 * volatile field. clearAllTables empties the table inside a transaction and then checkpoints and
 * compacts the file.
 */
package com.alrovik.models;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DineInDatabase_Impl extends DineInDatabase {
  /**
   * Cached DAO; volatile so a value published inside the synchronized block in cartDao is seen by
   * threads that read it without locking.
   */
  private volatile CartItemDao _cartItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1, and the first string passed after the delegate must equal
    // the value written to room_master_table in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must stay in step with onValidateSchema
        // below, or validation fails when the database is opened; cartItemId is the only key and
        // autoincrements.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CartItem` (`cartItemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `menu_id` INTEGER NOT NULL, `res_id` INTEGER NOT NULL, `menu_name` TEXT, `menu_type` TEXT, `menu_size` TEXT, `Menu_price` REAL NOT NULL, `Addon_name` TEXT, `Addon_price` REAL NOT NULL, `quantity` INTEGER NOT NULL, `Total` REAL NOT NULL, `instruction` TEXT, `mainAddons` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same string passed to RoomOpenHelper below; INSERT OR REPLACE keeps a single
        // row under that fixed id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f4b89dd3cb3f0ccf054a9b457fa4fc7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration: after the table is dropped, each registered callback is
        // told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `CartItem`");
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
        // Stores the open handle on the database before the tracker and callbacks run, so they can
        // use it.
        mDatabase = _db;
        // Sets up change tracking on this connection before user callbacks see the open database.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of CartItem: each Column gives name, type, NOT NULL flag and primary-key
        // position, so cartItemId sits at position 1 and every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsCartItem = new HashMap<String, TableInfo.Column>(14);
        _columnsCartItem.put("cartItemId", new TableInfo.Column("cartItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("menu_id", new TableInfo.Column("menu_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("res_id", new TableInfo.Column("res_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("menu_name", new TableInfo.Column("menu_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("menu_type", new TableInfo.Column("menu_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("menu_size", new TableInfo.Column("menu_size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("Menu_price", new TableInfo.Column("Menu_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("Addon_name", new TableInfo.Column("Addon_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("Addon_price", new TableInfo.Column("Addon_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("Total", new TableInfo.Column("Total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("instruction", new TableInfo.Column("instruction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartItem.put("mainAddons", new TableInfo.Column("mainAddons", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected on the table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCartItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCartItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCartItem = new TableInfo("CartItem", _columnsCartItem, _foreignKeysCartItem, _indicesCartItem);
        // Reads the live table's schema from SQLite so it can be compared with the expected one.
        final TableInfo _existingCartItem = TableInfo.read(_db, "CartItem");
        // A mismatch returns a failed result whose message shows both the expected and the found
        // shape; a match returns success with no message.
        if (! _infoCartItem.equals(_existingCartItem)) {
          return new RoomOpenHelper.ValidationResult(false, "CartItem(com.alrovik.models.CartItem).\n"
                  + " Expected:\n" + _infoCartItem + "\n"
                  + " Found:\n" + _existingCartItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7f4b89dd3cb3f0ccf054a9b457fa4fc7", "d838ab07a9478a5618ee3f94d8be9a03");
    // The database file name comes from the configuration, and the factory given there builds the
    // actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only CartItem is observed; there are no shadow tables or views, so both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CartItem");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the delete, checkpoint and VACUUM below touch the
    // whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deletes inside a transaction so the table is emptied all at once or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CartItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending writes into the main file;
      // the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the type converters its implementation reports as required.
    _typeConvertersMap.put(CartItemDao.class, CartItemDao_DineInDatabase_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public CartItemDao cartDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // synchronized block checks again so at most one DAO is created when threads race.
    if (_cartItemDao != null) {
      return _cartItemDao;
    } else {
      synchronized(this) {
        if(_cartItemDao == null) {
          _cartItemDao = new CartItemDao_DineInDatabase_Impl(this);
        }
        return _cartItemDao;
      }
    }
  }
}
