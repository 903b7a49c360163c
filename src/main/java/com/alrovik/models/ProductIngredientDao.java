/*
 * Room data-access interface for product_ingredients rows, which are keyed by product_id. The list
 * queries group by product_id, so they return one row per product rather than every ingredient
 * row.
 */
package com.alrovik.models;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.alrovik.models.DineinModels.ProductIngredients;

import java.util.List;

@Dao
public interface ProductIngredientDao {

    @Query("SELECT * FROM product_ingredients WHERE product_id = :id LIMIT 1")
    ProductIngredients view(String id);

    /**
     * Filtering to one product and then grouping gives at most one row, and SQLite fills the other
     * columns from one row of the group.
     */
    @Query("SELECT * FROM product_ingredients where product_id = :menuDetailId GROUP BY product_id ORDER BY id ASC")
    List<ProductIngredients> listByProduct(String menuDetailId);

    @Query("SELECT * FROM product_ingredients GROUP BY product_id ORDER BY id ASC")
    List<ProductIngredients> list();

    @Insert
    void insert(ProductIngredients addon);

    @Insert
    void insertMultiple(List<ProductIngredients> addons);

    /**
     * Deletes the given rows, matched by their primary keys.
     */
    @Delete
    void deleteMultiple(List<ProductIngredients> addons);

    @Query("DELETE FROM product_ingredients")
    void deleteAll();
}
