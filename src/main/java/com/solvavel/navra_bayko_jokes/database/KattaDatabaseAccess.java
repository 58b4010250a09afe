/*
 * Reads and writes the app's local SQLite data (categories, subcategories and bookmarked posts)
 * through one shared instance obtained from getInstance. Each data method gets a database from the
 * helper, runs one query or change, then calls close(), so no connection is kept between calls.
 * Reads map cursor columns by position into KattaCategory objects, string-keyed maps or KattaPost
 * objects, and writes build ContentValues from the same shapes. The stored showinapp value is
 * turned into a boolean by isShown on every read.
 */
package com.solvavel.navra_bayko_jokes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.pojo.KattaUserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KattaDatabaseAccess {
    private static final String TAG = "Database_Access";
    private static final String KEY_SHOW_IN_APP = "showinapp";

    /**
     * Table and column names used to build SQL; KEY_SUBCATEGORY_ID is also used as the "id" column
     * of the category table.
     */
    private String KEY_SETPRIORITY="setpriority";
    private String TABLE_SUBCATEGORIES = "subcategory";
    private String TABLE_BOOKMARK = "bookmark";
    private String TABLE_CATEGORIES="Category";
    private String KEY_SUBCATEGORY_NAME = "name";
    private String KEY_SUBCATEGORY_ID = "id";
    private String KEY_REFERENCES_CATEGORY_ID = "cat_id";
    private String KEY_CATEGORY_NAME = "name";
    private String KEY_BOOKMARK_POST_ID = "post_id";

    private SQLiteOpenHelper openHelper;
    /**
     * Last database handed out by the helper, reassigned by every method before use and closed at
     * its end.
     */
    private SQLiteDatabase database;
    /**
     * Single shared instance; only the context from the first getInstance call is used to build
     * the helper.
     */
    private static KattaDatabaseAccess instance;

    private KattaDatabaseAccess(Context context){
        this.openHelper=new KattaDatabaseOpenHelper(context);
    }

    /**
     * Lazily creates the instance on first call; later calls return it unchanged whatever context
     * they pass.
     */
    public static KattaDatabaseAccess getInstance(Context context){
        if(instance==null){
            instance=new KattaDatabaseAccess(context);
        }
        return instance;
    }


    /**
     * Used by the write and delete methods; the read methods ask the helper for a readable
     * database instead.
     */
    private void open(){
        this.database=openHelper.getWritableDatabase();
    }

    private void close(){

        // Guard for a call before any method has assigned a database.
        if(database!=null){
            this.database.close();
        }
    }

    /** A showinapp value: "true" in the bundled rows, 1 where addCategory or addSubCategory stored true. */
    private static boolean isShown(String showinapp) {
        return "1".equals(showinapp) || Boolean.parseBoolean(showinapp);
    }

    public List<KattaCategory> getCategories(){
        database = this.openHelper.getReadableDatabase();
        List<KattaCategory> categories = new ArrayList<>();
        // Rows with a higher setpriority come first. Columns are read by position, so the order
        // id, name, image, setpriority, showinapp in the table must match the indices below.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_CATEGORIES+" ORDER BY "+KEY_SETPRIORITY+" DESC", null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            KattaCategory kattaCategory=new KattaCategory(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    isShown(cursor.getString(4))
            );
            categories.add(kattaCategory);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return categories; // return Categories list
    }

    public KattaCategory getCategory(String mainCategory){

        KattaCategory kattaCategory = null;
        database = this.openHelper.getReadableDatabase();
        // Looks up by id; if several rows match, the last one read wins, and with no match null is
        // returned.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_CATEGORIES+ " WHERE " + KEY_SUBCATEGORY_ID + " = ?", new String[]{String.valueOf(mainCategory)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            kattaCategory=new KattaCategory(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    isShown(cursor.getString(4))
            );

            cursor.moveToNext();
        }
        cursor.close();
        close();
        return kattaCategory;
    }

    public List<HashMap<String, Object>> getSubCategories(String mainCategory) {

        List<HashMap<String, Object>> subCategories = new ArrayList<>();
        database= this.openHelper.getReadableDatabase();
        // Only subcategories whose cat_id equals the given category id, highest setpriority first.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_SUBCATEGORIES+ " WHERE " + KEY_REFERENCES_CATEGORY_ID + " = ?"+ " ORDER BY "+KEY_SETPRIORITY+" DESC", new String[]{String.valueOf(mainCategory)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap<String, Object> subCategory = new HashMap<>();
            subCategory.put("id",cursor.getString(0));
            subCategory.put("cat_id",cursor.getString(1));
            subCategory.put("name",cursor.getString(2));
            // Values are stored as Boolean for showinapp and Integer for setpriority, so callers
            // must cast accordingly.
            subCategory.put("showinapp", isShown(cursor.getString(3)));
            subCategory.put("setpriority", cursor.getInt(4));
            subCategories.add(subCategory);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return subCategories;

    }

    public HashMap<String, Object> getSubCategory(String Subcategory){

        HashMap<String, Object> hashMap = null;
        database = this.openHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_SUBCATEGORIES+ " WHERE " + KEY_SUBCATEGORY_ID + " = ?", new String[]{String.valueOf(Subcategory)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            hashMap = new HashMap<>();
            hashMap.put("id",cursor.getString(0));
            hashMap.put("cat_id",cursor.getString(1));
            hashMap.put("name",cursor.getString(2));
            hashMap.put("showinapp", isShown(cursor.getString(3)));
            hashMap.put("setpriority", cursor.getInt(4));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        // With no matching row a fixed placeholder map is returned, so callers never receive null.
        if (hashMap==null){

            hashMap = new HashMap<>();
            hashMap.put("id","123");
            hashMap.put("cat_id","joke7");
            hashMap.put("name","#");
            hashMap.put("showinapp",true);
            hashMap.put("setpriority",1);

        }

        return hashMap;

    }

    /**
     * Despite its name this matches on the name column and returns the whole row, with the same
     * placeholder when nothing matches.
     */
    public HashMap<String, Object> getSubCategoryId(String Subcategory){

        HashMap<String, Object> hashMap = null;
        database = this.openHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_SUBCATEGORIES+ " WHERE " + KEY_SUBCATEGORY_NAME + " = ?", new String[]{String.valueOf(Subcategory)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            hashMap = new HashMap<>();
            hashMap.put("id",cursor.getString(0));
            hashMap.put("cat_id",cursor.getString(1));
            hashMap.put("name",cursor.getString(2));
            hashMap.put("showinapp", isShown(cursor.getString(3)));
            hashMap.put("setpriority", cursor.getInt(4));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        if (hashMap==null){

            hashMap = new HashMap<>();
            hashMap.put("id","123");
            hashMap.put("cat_id","joke7");
            hashMap.put("name","#");
            hashMap.put("showinapp",true);
            hashMap.put("setpriority",1);

        }

        Log.d(TAG, "getSubCategory " + hashMap.toString());

        return hashMap;

    }

    public int deleteAllCategories() {
        open();
        // A null where clause deletes every row; the return value is the number of rows removed.
        int rVal =database.delete(TABLE_CATEGORIES, null, null);
        // VACUUM rebuilds the file so the space freed by the delete is released.
        database.execSQL("VACUUM");
        close();
        return rVal;
    }

    public int deleteAllSubCategories() {
        open();

        int rVal =database.delete(TABLE_SUBCATEGORIES, null, null);
        database.execSQL("VACUUM");
        close();
        return rVal;
    }

    /**
     * insert returns the new row id, or -1 if the insert fails, for example on a constraint
     * violation.
     */
    public long addCategory(KattaCategory kattaCategory) {
        open();
        ContentValues values = new ContentValues();
        values.put("id",kattaCategory.getId());
        values.put("name",kattaCategory.getName());
        values.put("image",kattaCategory.getImg());
        values.put("setpriority",kattaCategory.getSetpriority());
        // A Boolean put here is stored by SQLite as 1 or 0.
        values.put("showinapp",kattaCategory.isShowinapp());

        Long returnval = database.insert(TABLE_CATEGORIES, null, values);
        close();
        return returnval;
    }
    public long addPostBookmark(KattaPost post) {
        open();
        ContentValues values = new ContentValues();

        // Author fields are flattened into user_* columns of the same bookmark row.
        KattaUserDetails userDetails=post.getAuthor();

        values.put("user_id",userDetails.getUser_id());
        values.put("user_name",userDetails.getUser_name());
        values.put("user_status",userDetails.getStatus());
        values.put("user_profile_pic",userDetails.getProfile_pic());
        values.put("image_link",post.getImage());
        values.put("image_name",post.getImage_name());
        values.put("post_text",post.getText());
        values.put("timestamp",post.getTimestamp());
        values.put("main_cat",post.getMain_cat());
        values.put("video_link",post.getVideo_link());
        values.put("image_caption",post.getImage_caption());
        values.put("post_id",post.getPostId());

        Long returnval = database.insert(TABLE_BOOKMARK, null, values);
        System.out.println("Her in on addItem: "+returnval);
        close();
        return returnval;
    }
    public int deleteBookmarkPost(String post_id) {
        open();
        // Removes all bookmark rows with this post id and returns how many were deleted.
        int rVal =database.delete(TABLE_BOOKMARK, "post_id=?", new String[]{String.valueOf(post_id)});
        database.execSQL("VACUUM");
        close();
        return rVal;
    }
    public KattaPost getBookMarkedPost(String postId){

        KattaPost kattaPost = null;
        database = this.openHelper.getReadableDatabase();
        // If the post is bookmarked more than once, the last matching row is returned; with no
        // match the result is null.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_BOOKMARK+ " WHERE " + KEY_BOOKMARK_POST_ID + " = ?", new String[]{String.valueOf(postId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            kattaPost=new KattaPost();
            // Column positions are assumed: 0 to 3 hold the author fields, 6 is skipped, and 8 is
            // the timestamp.
            kattaPost.setAuthor(new KattaUserDetails(cursor.getString(1),cursor.getString(3),cursor.getString(0),cursor.getString(2)));
            kattaPost.setImage(cursor.getString(4));
            kattaPost.setImage_name(cursor.getString(5));
            kattaPost.setText(cursor.getString(7));
            // The timestamp is stored as text and parsed back; a null or non-numeric value throws
            // NumberFormatException.
            kattaPost.setTimestamp(Long.parseLong(cursor.getString(8)));
            kattaPost.setMain_cat(cursor.getString(9));
            kattaPost.setVideo_link(cursor.getString(10));
            kattaPost.setImage_caption(cursor.getString(11));
            kattaPost.setPostId(cursor.getString(12));

            cursor.moveToNext();
        }
        cursor.close();
        close();

        return kattaPost;

    }
    public List<KattaPost> getBookMarkedPost(){

        List<KattaPost> kattaPostsList = new ArrayList<>();
        database = this.openHelper.getReadableDatabase();
        // All bookmarks in table order, mapped with the same column positions as the single-post
        // lookup.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_BOOKMARK, new String[0]);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            KattaPost kattaPost=new KattaPost();
            kattaPost.setAuthor(new KattaUserDetails(cursor.getString(1),cursor.getString(3),cursor.getString(0),cursor.getString(2)));
            kattaPost.setImage(cursor.getString(4));
            kattaPost.setImage_name(cursor.getString(5));
            kattaPost.setText(cursor.getString(7));
            kattaPost.setTimestamp(Long.parseLong(cursor.getString(8)));
            kattaPost.setMain_cat(cursor.getString(9));
            kattaPost.setVideo_link(cursor.getString(10));
            kattaPost.setImage_caption(cursor.getString(11));
            kattaPost.setPostId(cursor.getString(12));
            kattaPostsList.add(kattaPost);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return kattaPostsList;

    }
    public long addSubCategory(HashMap<String, Object> hashMap) {
        open();//open database connection
        ContentValues values = new ContentValues();
        // Expects the keys subcategory_id, id, subcategory_name, subcategory_setpriority and
        // subcategory_showinapp. A missing key throws NullPointerException, and a non-Boolean
        // showinapp throws ClassCastException.
        values.put("id",hashMap.get("subcategory_id").toString());
        values.put("cat_id",hashMap.get("id").toString());
        values.put("name",hashMap.get("subcategory_name").toString());
        // The priority may arrive as any object whose text is an integer, e.g. "3" becomes 3.
        values.put("setpriority",Integer.parseInt(hashMap.get("subcategory_setpriority").toString()));
        values.put("showinapp",(Boolean) hashMap.get("subcategory_showinapp"));

        Long returnval = database.insert(TABLE_SUBCATEGORIES, null, values);
        close();//close database connection
        return returnval;
    }

    public int getCategoryCount() {
        database = this.openHelper.getReadableDatabase();
        // COUNT(*) always yields one row, so moveToFirst succeeds even on an empty table, giving
        // 0.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE_CATEGORIES, null);
        cursor.moveToFirst();
        int Cat_count= Integer.parseInt(cursor.getString(0));
        cursor.close();
        close();
        return Cat_count;
    }
}
