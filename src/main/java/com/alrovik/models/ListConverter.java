package com.alrovik.models;

import androidx.room.TypeConverter;

import com.alrovik.models.DineinModels.ArrayConvertersForDB;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;

import java.util.ArrayList;

/**
 * Room converters of AppDatabase: the addon and ingredient lists of DineinCartItem / OrderItem are
 * stored as JSON text, in the same form ArrayConvertersForDB (used by the DAO implementations) writes.
 */
public class ListConverter {

    @TypeConverter
    public static ArrayList<OrderItemAddon> toAddonList(String data) {
        return ArrayConvertersForDB.stringToSomeObjectList(data);
    }

    @TypeConverter
    public static String fromAddonList(ArrayList<OrderItemAddon> addons) {
        return ArrayConvertersForDB.someObjectListToString(addons);
    }

    @TypeConverter
    public static ArrayList<OrderItemIngredient> toIngredientList(String data) {
        return ArrayConvertersForDB.stringToIngredientList(data);
    }

    @TypeConverter
    public static String fromIngredientList(ArrayList<OrderItemIngredient> ingredients) {
        return ArrayConvertersForDB.ingredientListToString(ingredients);
    }
}
