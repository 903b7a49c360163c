/*
 * Defines data access for Addon records: list all or by item id, fetch one by _id, insert one or
 * many, and delete many.
 */
package com.alrovik.models;

import com.alrovik.models.DineinModels.Addon;

import java.util.List;

public interface AddonDao {
    public List<Addon> listAll();

    public List<Addon> list(String item_id);

    public Addon view(String _id);

    public void insert(Addon addon);

    public void insertMultiple(List<Addon> addons);

    public void deleteMultiple(List<Addon> addons);
}
