/*
 * Room data-access interface for the order_item_addon table, whose rows link add-ons to an order
 * item through order_item_id. Lookups and deletes come as int and String overloads that run the
 * same SQL. find and deleteOtherIdsButNotThis narrow to one main_addon value or keep a chosen set.
 */
package com.alrovik.models;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.alrovik.models.DineinModels.OrderItemAddon;

import java.util.List;

@Dao
public interface OrderItemAddonDao {
    @Query("SELECT * FROM order_item_addon WHERE order_item_id = :id ORDER BY id ASC")
    List<OrderItemAddon> list(int id);

    /**
     * Filters by order_item_id, not by the row id, and returns one row. With several matches Room
     * takes the first row of an unordered cursor, and it returns null when there is none.
     */
    @Query("SELECT * FROM order_item_addon WHERE order_item_id = :id")
    OrderItemAddon view(String id);

    @Query("SELECT * FROM order_item_addon")
    List<OrderItemAddon> getAll();

    @Query("SELECT * FROM order_item_addon WHERE order_item_id = :id ORDER BY id ASC")
    List<OrderItemAddon> list(String id);

    @Insert
    void insertAll(List<OrderItemAddon> addon);

    /**
     * Returns the row id that the new insert generated.
     */
    @Insert
    long insert(OrderItemAddon addon);

    @Update
    void update(OrderItemAddon addons);

    @Query("DELETE FROM order_item_addon where order_item_id = :menuId")
    void deleteAll(String menuId);

    @Query("DELETE FROM order_item_addon where order_item_id = :menuId")
    void deleteAll(int menuId);

    @Query("SELECT * FROM order_item_addon WHERE order_item_id = :orderItemId AND main_addon = :addonId LIMIT 1")
    OrderItemAddon find(int orderItemId, String addonId);

    /**
     * Keeps only add-ons whose main_addon is in ids. With an empty list, NOT IN is true for every
     * row in SQLite, so all add-ons of that order item are removed.
     */
    @Query("DELETE FROM order_item_addon WHERE order_item_id = :orderItemId AND main_addon NOT IN (:ids)")
    void deleteOtherIdsButNotThis(int orderItemId, List<String> ids);

}
