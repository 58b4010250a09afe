/*
 * Opens the bundled katta_database.db through SQLiteAssetHelper, which copies it from the app's
 * assets on first use. The forced-upgrade setting replaces the local copy with the asset version
 * on upgrade.
 */
package com.solvavel.navra_bayko_jokes.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class KattaDatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "katta_database.db";
    public static final int DATABASE_VERSION=1;

    public KattaDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        setForcedUpgrade(DATABASE_VERSION);
    }
}
