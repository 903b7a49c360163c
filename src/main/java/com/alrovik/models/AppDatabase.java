/*
 * Defines a Room database at schema version 3 with tables for CartItem, DineinCartItem and
 * OrderItem, each reached through its DAO accessor, and registers ListConverter for type
 * conversion. Two migrations carry older database files forward: version 1 to 2 adds columns to
 * DineinCartItem, and version 2 to 3 creates the OrderItem table. They take effect only when
 * passed to the Room database builder.
 */
package com.alrovik.models;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.alrovik.models.DineinModels.*;

/**
 * Raising this version requires a Migration from the previous version; otherwise Room cannot open
 * existing databases unless destructive fallback is enabled.
 */
@Database(entities = {CartItem.class, DineinCartItem.class, OrderItem.class}, version = 3)
@TypeConverters({ListConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    public abstract CartItemDao cartDao();
    public abstract DineinCartItemDao dineinCartItemDao();
    public abstract OrderItemDao orderItemDao();

    public static final Migration MIGRATION_1_2 =
            new Migration(1, 2) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `updater_id` TEXT");
                    // Columns that back primitive fields are NOT NULL with DEFAULT 0, so existing
                    // rows receive a value and the table matches the schema Room derives from the
                    // entity. The TEXT columns stay nullable.
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `sent_to_kitchen` INTEGER  NOT NULL DEFAULT 0");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `instruction_price` REAL NOT NULL DEFAULT 0");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `ingredients_price` REAL NOT NULL DEFAULT 0");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `order_id` TEXT");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `order_spilt_id` TEXT");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `preparation_location_id` TEXT");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `created_order_id` TEXT");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `order_item_addons` TEXT");
                    database.execSQL("ALTER TABLE `DineinCartItem` ADD `order_item_ingredients` TEXT");
                }
            };

    public static final Migration MIGRATION_2_3 =
            new Migration(2, 3) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    // Column names, types and NOT NULL flags must match the OrderItem entity
                    // exactly, because Room validates the table against the entity after
                    // migrating. IF NOT EXISTS lets the statement run without error when the table
                    // is already present.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `OrderItem` (`_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`_order_id` INTEGER NOT NULL, `_order_split_id` INTEGER NOT NULL,`id` TEXT, `product_id` TEXT,`product_name` TEXT,`product_short_name` TEXT,`product_description` TEXT, `special_instruction` TEXT,`order_id` TEXT, `preparation_location_id` TEXT,`updater_id` TEXT, `category_name` TEXT, `order_split_id` TEXT, `price` REAL NOT NULL,`sub_total` REAL NOT NULL, `addons_price` REAL NOT NULL ,`ingredients_price` REAL NOT NULL,`instruction_price` REAL NOT NULL,`total` REAL NOT NULL,"
                            + "`web_price` REAL NOT NULL,`delivery_price` REAL NOT NULL,`takeaway_price` REAL NOT NULL,`waiting_price` REAL NOT NULL,`quantity` INTEGER NOT NULL,`sent_to_kitchen` INTEGER NOT NULL,`misc` INTEGER NOT NULL,`is_banquet` INTEGER NOT NULL,`menu_id` INTEGER NOT NULL, `order_item_addons` TEXT, `order_item_ingredients` TEXT)");
                }
            };
}
