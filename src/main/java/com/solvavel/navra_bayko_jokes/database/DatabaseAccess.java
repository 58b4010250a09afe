package com.solvavel.navra_bayko_jokes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvavel.navra_bayko_jokes.Data;

import java.util.ArrayList;

/**
 * Wraps one SQLiteDatabase shared through a single instance; callers must call open() before any
 * query and close() afterwards.
 */
public class DatabaseAccess {

    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private static DatabaseAccess instance;
    private String TABLE_NAME = "data";
    private String TABLE_FAV = "fav";
    private String ID = "id";
    private String TEXT = "text";
    private String TYPE = "type";
    private int id;
    private String text;
    private int type;

    // Constructor DatabaseAccess Object
    private DatabaseAccess(Context context) {

        // The helper keeps the first context passed to getInstance; later contexts are ignored.
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Return a singleton instance of DatabaseAccess.
     *
     * @param context the Context
     * @return the instance of DatabaseAccess
     */


    public static DatabaseAccess getInstance(Context context) {

        // This check is not synchronized, so two threads arriving together can each create an
        // instance.
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Open the database connection.
     */
    public void open() {
        // getWritableDatabase may create or upgrade the file on first use, so the first call can
        // be slow.
        this.database = openHelper.getWritableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        // The database is closed but the field is kept, so a later query without open() uses the
        // closed handle.
        if (database != null) {
            this.database.close();
        }
    }


    // Add a joke to the top50 table
    public void addData(int id, String text, int type) {

        ContentValues values = new ContentValues();

        values.put(ID, id);
        values.put(TEXT, text);
        values.put(TYPE, type);
        // Rows go to "top50", while reads of TABLE_NAME use "data"; the two tables are separate.
        database.insert("top50", null, values);

    }

    // Get all jokes of the given type
    public ArrayList<Object> getData(int type) {
        ArrayList<Object> data = new ArrayList<>();
        // The type is an int, so building the query by concatenation cannot change the SQL text.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + TYPE + " = " + type;

        Cursor cursor = database.rawQuery(selectQuery, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();

        // looping through all rows and adding to list
        while (!cursor.isAfterLast()) {
            // Columns are read by position: 0 id, 1 text, 2 type; the table column order must
            // match.
            id = cursor.getInt(0);
            text = cursor.getString(1);
            this.type = cursor.getInt(2);

            Data joke = new Data(Integer.toString(id), text, this.type);
            data.add(joke);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    // Delete all top50 jokes of the given type
    public void deleteData(int type) {
        database.delete("top50", TYPE + "=?", new String[]{String.valueOf(type)});
    }

    public void updateData(String id, int like, String text) {
        ContentValues cv = new ContentValues();
        // This writes a column named "like", while TYPE holds "type"; the two are different
        // columns.
        cv.put("like", like);
        cv.put(TEXT, text);
        // The id is placed directly into the where clause, so it must be a numeric string.
        database.update(TABLE_NAME, cv, ID + "=" + id, null);
    }

    public void updateFav(String id, int like) {
        ContentValues cv = new ContentValues();
        cv.put("like", like);

        database.update(TABLE_FAV, cv, ID + "=" + id, null);
    }

    public ArrayList<Object> get_top_50(int type) {
        ArrayList<Object> data = new ArrayList<Object>();
        String selectQuery = "SELECT * FROM " + "top50" + " WHERE " + TYPE + " = " + type;
        Cursor cursor = database.rawQuery(selectQuery, new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            this.id = cursor.getInt(0);
            this.text = cursor.getString(1);
            this.type = cursor.getInt(2);

            Data joke = new Data(Integer.toString(this.id), this.text, this.type);
            data.add(joke);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }


    // Add a joke to the favourites
    public void addFav(int id, String text, int type) {

        ContentValues values = new ContentValues();

        values.put(ID, id);
        values.put(TEXT, text);
        values.put(TYPE, type);
        // Inserting the same id twice adds a second row unless the table schema prevents it.
        database.insert(TABLE_FAV, null, values);
    }

    // Get all favourite jokes of the given type
    public ArrayList<Object> getFav(int type) {
        ArrayList<Object> data = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_FAV + " WHERE " + TYPE + " = " + type;

        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        // looping through all rows and adding to list
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            text = cursor.getString(1);
            this.type = cursor.getInt(2);

            Data joke = new Data(Integer.toString(id), text, this.type);
            data.add(joke);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    // Remove a joke from the favourites
    public void deleteFav(String Id) {
        // Deletes every fav row with this id.
        database.delete(TABLE_FAV, ID + "=?", new String[]{Id});
    }


    // Number of rows in the jokes table
    public int getSize() {
        // Counts rows by fetching them all; an empty table gives 0.
        String countQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    public void updateLikeValue(String id, int likevalue, int like) {
        ContentValues cv = new ContentValues();
        cv.put("like", like);
        // likevalue is not used; only the like argument is written.
        database.update(TABLE_NAME, cv, ID + "=" + id, null);
        System.out.println("databse record updated at: " + id);

    }
}
