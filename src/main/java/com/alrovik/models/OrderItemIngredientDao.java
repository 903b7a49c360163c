/*
 * Room data-access interface for the order_item_ingredient table, which links ingredients to an
 * order item through order_item_id. It mirrors the add-on DAO, with ingredient_id in place of
 * main_addon. Its int and String overloads run identical SQL.
 */
package com.alrovik.models;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.alrovik.models.DineinModels.OrderItemIngredient;

import java.util.List;

@Dao
public interface OrderItemIngredientDao {
    @Query("SELECT * FROM order_item_ingredient WHERE order_item_id = :id ORDER BY id ASC")
    List<OrderItemIngredient> list(int id);

    /**
     * Matches on order_item_id rather than the row id. Room returns one row from the unordered
     * result, or null if none matches.
     */
    @Query("SELECT * FROM order_item_ingredient WHERE order_item_id = :id")
    OrderItemIngredient view(String id);

    @Query("SELECT * FROM order_item_ingredient")
    List<OrderItemIngredient> getAll();

    @Query("SELECT * FROM order_item_ingredient WHERE order_item_id = :id ORDER BY id ASC")
    List<OrderItemIngredient> list(String id);

    @Insert
    void insertAll(List<OrderItemIngredient> ingredient);

    /**
     * Returns the row id of the new ingredient row.
     */
    @Insert
    long insert(OrderItemIngredient ingredients);

    @Update
    void update(OrderItemIngredient ingredients);

    @Query("DELETE FROM order_item_ingredient where order_item_id = :menuId")
    void deleteAll(String menuId);

    @Query("DELETE FROM order_item_ingredient where order_item_id = :menuId")
    void deleteAll(int menuId);

    /**
     * LIMIT 1 makes this return at most one row for that item and ingredient pair, or null.
     */
    @Query("SELECT * FROM order_item_ingredient WHERE order_item_id = :orderItemId AND ingredient_id = :ingredientId LIMIT 1")
    OrderItemIngredient find(int orderItemId, String ingredientId);

    /**
     * Deletes the item's ingredients whose ingredient_id is not in ids. An empty list makes NOT IN
     * true for all rows, so every ingredient of that item goes.
     */
    @Query("DELETE FROM order_item_ingredient WHERE order_item_id = :orderItemId AND ingredient_id NOT IN (:ids)")
    void deleteOtherIdsButNotThis(int orderItemId, List<String> ids);
}
