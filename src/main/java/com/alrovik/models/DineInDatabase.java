/*
 * Abstract Room database whose only member hands out a CartItemDao; DineInDatabase_Impl supplies
 * the concrete version.
 */
package com.alrovik.models;

import androidx.room.RoomDatabase;

public abstract class DineInDatabase extends RoomDatabase {

    public abstract CartItemDao cartDao();

}
