/*
 * Room queries over the DineinCartItem table: reads of all lines or of one line by menu id, size,
 * addon name or key, sums of quantities and totals, and inserts, updates and deletes.
 */
package com.alrovik.models;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DineinCartItemDao {

    @Query("SELECT * FROM DineinCartItem")
    List<DineinCartItem> getAll();


    /**
     * Reads res_id from the first row; with LIMIT 1 and no ORDER BY, which row comes first is left
     * to SQLite.
     */
    @Query("SELECT res_id FROM DineinCartItem LIMIT 1 Offset 0")
    int getRestaurantId();

    /**
     * Matches a line with no addon name for the given menu id and size; when several rows match,
     * only the first is returned.
     */
    @Query("SELECT * FROM DineinCartItem WHERE menu_id LIKE :menu_id AND Addon_name IS NULL AND menu_size LIKE :menu_size")
    DineinCartItem getCartMenuItem(int menu_id, String menu_size);

    @Query("SELECT * FROM DineinCartItem WHERE dineInCartItemId LIKE :dineInCartItemId")
    DineinCartItem getDineinCartItem(int dineInCartItemId);

    @Query("SELECT * FROM DineinCartItem WHERE menu_id LIKE :dineInCartItemId")
    DineinCartItem getDineinCartItemFromOrderItemId(int dineInCartItemId);

    @Query("SELECT * FROM DineinCartItem WHERE menu_id LIKE :menu_id AND Addon_price LIKE 0")
    DineinCartItem getCartAddonMenuItem(int menu_id, String addontype);

    @Query("SELECT * FROM DineinCartItem WHERE menu_id LIKE :menu_id AND Addon_name LIKE :addontype")
    DineinCartItem getCartAddonMenuItemWithName(int menu_id, String addontype);


    /**
     * Adds the quantities of every line for one menu id, so the same item in several sizes or
     * addon mixes counts together.
     */
    @Query("SELECT SUM(quantity) from DineinCartItem WHERE menu_id = :menu_id")
    int getMenuItemCartCounts(int menu_id);

    @Query("SELECT SUM(Total) from DineinCartItem ")
    CartSummary getCartSummary();

    /**
     * REPLACE means a row with an existing dineInCartItemId is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DineinCartItem... cartItems);

    @Update
    void update(DineinCartItem cartItem);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAndReplace(DineinCartItem cartItem);

    @Query("DELETE FROM DineinCartItem")
    void nukeTable();

    @Delete
    void delete(DineinCartItem cartItem);
}
