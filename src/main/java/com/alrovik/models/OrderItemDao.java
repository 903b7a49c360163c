/*
 * Room data-access interface for order items stored in order_item_view. deleteAll, count and
 * getCartSummary restrict to rows whose order_id is 0, so items with a set order_id are left out
 * of those counts, deletions and totals. nukeTable is the one delete that ignores order_id.
 */
package com.alrovik.models;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.alrovik.models.DineinModels.OrderItem;

import java.util.List;

@Dao
public interface OrderItemDao {

    @Query("SELECT * FROM order_item_view WHERE id = :id LIMIT 1")
    OrderItem view(int id);

    @Query("SELECT * FROM order_item_view WHERE id = :id LIMIT 1")
    OrderItem view(String id);

    @Insert
    void insert(OrderItem cart);

    /**
     * Runs the same insert but returns the generated row id.
     */
    @Insert
    long insertLong(OrderItem cart);

    @Update
    void update(OrderItem category);

    @Delete
    void delete(OrderItem category);

    /**
     * Filters on category_id, while deleteAll and count filter on order_category_id; these are two
     * different columns.
     */
    @Query("SELECT * FROM order_item_view where category_id = :orderId ORDER BY id ASC")
    List<OrderItem> list(String orderId);


    @Query("SELECT * FROM order_item_view where category_id = :orderId ORDER BY id ASC")
    List<OrderItem> list(int orderId);

    @Query("SELECT * FROM order_item_view ORDER BY id DESC")
    List<OrderItem> getAll();

    @Query("DELETE FROM order_item_view")
    void nukeTable();

    /**
     * Returns the first item with that menu_details_id, or null when none exists.
     */
    @Query("SELECT * FROM order_item_view WHERE menu_details_id = :menuDetailId LIMIT 1")
    OrderItem getDineinOrderItem(int menuDetailId);

    @Query("DELETE FROM order_item_view WHERE order_category_id = :categoryId AND order_id = 0")
    void deleteAll(String categoryId);

    @Query("DELETE FROM order_item_view WHERE order_category_id = :categoryId AND order_id = 0")
    void deleteAll(int categoryId);

    /**
     * Counts only rows for that category whose order_id is 0.
     */
    @Query("SELECT COUNT(id) FROM order_item_view WHERE order_category_id = :categoryId AND order_id = 0")
    int count(int categoryId);

    /**
     * Totals quantity, total and subtotal over rows with order_category_id above 0 and order_id 0.
     * The aliases repeat the column names so Room can map them onto CartSummary. With no matching
     * rows, SQLite's SUM yields NULL.
     */
    @Query("SELECT SUM(product_quantity) AS product_quantity, SUM(cat_total) AS cat_total, SUM(cat_subtotal) AS cat_subtotal FROM order_item_view " +
            "WHERE order_category_id > 0 AND order_id = 0")
    CartSummary getCartSummary();
}
