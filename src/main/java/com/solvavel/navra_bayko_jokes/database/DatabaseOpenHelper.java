package com.solvavel.navra_bayko_jokes.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the bundled jokes database (tables data, fav and top50) through SQLiteAssetHelper, the
 * same way KattaDatabaseOpenHelper opens katta_database.db.
 */
public class DatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "navra_bayko_jokes.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
