package com.alrovik.models;

/**
 * Named by AppDatabase's @TypeConverters. The Room classes already in the sources
 * (AppDatabase_Impl and the DAO implementations) convert the addon and ingredient lists with
 * ArrayConvertersForDB themselves, so no converter here is called.
 */
public class ListConverter {
}
