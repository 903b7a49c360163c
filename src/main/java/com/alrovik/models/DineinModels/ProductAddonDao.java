/*
 * Storage contract for product addons: find one by id, list all or by product, insert one or many,
 * and delete many or all.
 */
package com.alrovik.models.DineinModels;

import java.util.List;

public interface ProductAddonDao {

    public ProductAddons view(String id);

    public List<ProductAddons> list();

    public List<ProductAddons> listByProduct(String productId);


    public void insert(ProductAddons productAddon);

    public void insertMultiple(List<ProductAddons> productAddon);

    public void deleteMultiple(List<ProductAddons> productAddon);

    public void deleteAll();



}
