/*
 * Room data-access interface over cart_item: row lookups, per-menu quantity totals, insert, update
 * and delete, clearing the table, and a summed summary read into CartSummary.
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
public interface CartItemDao {

    @Query("SELECT * FROM cart_item")
    List<CartItem> getAll();

    @Query("SELECT * FROM cart_item WHERE cartItemId=" +
            " (:cartItemId)")
    CartItem getCartItem(int cartItemId);

    @Query("SELECT * FROM cart_item WHERE menu_id = (:menuId) " +
            "and Addon_name = (:addon_name)")
    CartItem getCartAddonMenuItem(int menuId, String addon_name);

    @Query("SELECT * FROM cart_item WHERE menu_id = (:menuId) " +
            "and menu_size = (:menu_size)")
    CartItem getCartMenuItem(int menuId, String menu_size);


    /**
     * Without ORDER BY this reads whichever row comes first, so it only means something when every
     * row holds the same res_id.
     */
    @Query("SELECT res_id FROM cart_item LIMIT 1")
    int getRestaurantId();

    /**
     * COALESCE turns the NULL sum of zero matching rows into 0; quantities of every size and addon
     * of the menu are added.
     */
    @Query("SELECT COALESCE(SUM(quantity), 0) FROM cart_item WHERE menu_id = (:menuId)")
    int getMenuItemCartCounts(int menuId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(CartItem... cartItems);

    @Delete
    void delete(CartItem cartItem);

    @Update
    void update(CartItem cartItem);

    @Query("DELETE FROM cart_item")
    void nukeTable();

    /**
     * SQLite column names ignore case, so menu_price reads Menu_price; on an empty table each SUM
     * is NULL.
     */
    @Query("SELECT SUM(menu_price) as orderSubtotal, SUM(Addon_price) as toppingCharges, " +
            "SUM(Total) as totalPrice, SUM(quantity) as totalQuantity FROM cart_item")
    CartSummary getCartSummary();
}
