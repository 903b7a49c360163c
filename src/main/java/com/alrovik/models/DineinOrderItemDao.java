/*
 * Room queries over the DineinOrderItem table: list all rows, find one by menu id, sum quantities
 * and totals, and insert, update, delete or clear rows.
 */
package com.alrovik.models;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.alrovik.models.DineinModels.DineinOrderItem;

import java.util.List;

@Dao
public interface DineinOrderItemDao {

    @Query("SELECT * FROM DineinOrderItem")
    List<DineinOrderItem> getAll();

    @Query("SELECT * FROM DineinOrderItem WHERE menu_id LIKE :menu_id")
    DineinOrderItem getCartMenuItem(int menu_id);

    @Query("SELECT SUM(quantity) from DineinOrderItem WHERE menu_id = :menu_id")
    int getMenuItemCartCounts(int menu_id);

    @Query("SELECT SUM(Total) from DineinOrderItem ")
    CartSummary getCartSummary();

    @Insert
    void insertAll(DineinOrderItem... cartItems);

    @Update
    void update(DineinOrderItem cartItem);

    @Query("DELETE FROM DineinOrderItem")
    void nukeTable();

    @Delete
    void delete(DineinOrderItem cartItem);
}
