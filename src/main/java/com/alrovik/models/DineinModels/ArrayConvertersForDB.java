/*
 * Turns lists of order item addons and ingredients into JSON strings with Gson and back again, so
 * a list can be kept as one string. Each element type has its own pair of methods, and text
 * written by one method of a pair should be read back by the other.
 */
package com.alrovik.models.DineinModels;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArrayConvertersForDB implements Serializable {

    public ArrayConvertersForDB() {
    }

    public static ArrayList<OrderItemAddon> stringToSomeObjectList(String data) {
        // A null string gives back a null list, not an empty one, so callers must check before
        // iterating.
        if (data == null) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which ArrayList.class
        // alone would lose. This lets Gson build OrderItemAddon objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<OrderItemAddon>>() {
        }.getType();
        return gson.fromJson(data, listType);
    }

    /**
     * There is no null check here; Gson writes a null list as the text "null".
     */
    public static String someObjectListToString(ArrayList<OrderItemAddon> someObjects) {
        Gson gson = new Gson();
        return gson.toJson(someObjects);
    }

    public static ArrayList<OrderItemIngredient> stringToIngredientList(String data) {
        if (data == null) {
            return null;
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<OrderItemIngredient>>() {
        }.getType();
        return gson.fromJson(data, listType);
    }

    public static String ingredientListToString(ArrayList<OrderItemIngredient> someObjects) {
        Gson gson = new Gson();
        return gson.toJson(someObjects);
    }

}
