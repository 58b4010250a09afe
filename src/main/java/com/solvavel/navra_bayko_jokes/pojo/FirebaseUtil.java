/*
 * Builds the Firebase Realtime Database locations the app uses. Each reference getter starts at
 * the database root, steps into the "hindi_katta_db" node and then into one child, such as posts,
 * users or likes. Two methods return the same kind of location as a slash-terminated path string,
 * for code that joins paths by concatenation. getCurrentUserId does not touch the database: it
 * reads the saved user record from shared preferences and decodes it with Gson.
 */
package com.solvavel.navra_bayko_jokes.pojo;

import android.app.Activity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

public class FirebaseUtil {

    public static DatabaseReference getBaseRef() {
        // FirebaseDatabase.getInstance() returns the default app's database, and getReference()
        // with no argument points at its root, so every getter below builds on this.
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Reads the "user_data" JSON string saved in shared preferences and returns its user_id. If
     * nothing is stored, Gson yields null and currentUser.getUser_id() throws a
     * NullPointerException, so call this only after user data has been saved.
     */
    public static String getCurrentUserId(Activity context) {
        SharedPreferenceManager sfm;

        sfm = new SharedPreferenceManager(context);
        Gson gson = new Gson();
        String json;
        json = sfm.getString("user_data");
        KattaAuthor currentUser;
        currentUser = gson.fromJson(json, KattaAuthor.class);
        return currentUser.getUser_id();
    }

    //-------------------------------------------------------------Start- Get Reference----------------------------------------
    public static DatabaseReference getPostsRef() {

        // Each call returns a new reference, so a caller can chain further child() calls, such as
        // getPostsRef().child(postId), without changing what other callers get.
        return getBaseRef().child("hindi_katta_db").child("posts");
    }

    public static DatabaseReference getCategoryRef() {
        return getBaseRef().child("hindi_katta_db").child("mainCategory");
    }

    public static DatabaseReference getSubCategoryRef() {
        return getBaseRef().child("hindi_katta_db").child("subCategory");
    }

    /**
     * Returns "hindi_katta_db/posts/" with a trailing slash so a key can be appended directly:
     * getPostsPath() + "abc" gives "hindi_katta_db/posts/abc", the same node as
     * getPostsRef().child("abc").
     */
    public static String getPostsPath() {
        return "hindi_katta_db"
                + "/"
                + "posts"
                + "/";
    }

    public static DatabaseReference getUsersRef() {
        return getBaseRef().child("hindi_katta_db").child("users");
    }

    /**
     * Path form of getPeopleRef(), "hindi_katta_db/people/". It names a different node from
     * getUsersRef(), which uses "users".
     */
    public static String getPeoplePath() {
        return "hindi_katta_db"
                + "/"
                + "people"
                + "/";
    }

    public static DatabaseReference getPeopleRef() {
        return getBaseRef().child("hindi_katta_db").child("people");
    }

    public static DatabaseReference getCommentsRef() {
        return getBaseRef().child("hindi_katta_db").child("comments");
    }

    public static DatabaseReference getFeedRef() {
        return getBaseRef().child("hindi_katta_db").child("feed");
    }

    public static DatabaseReference getLikesRef() {
        return getBaseRef().child("hindi_katta_db").child("likes");
    }

    public static DatabaseReference getFollowersRef() {
        return getBaseRef().child("hindi_katta_db").child("followers");
    }
    //------------------------------------------------------------Ends-- Get Reference----------------------------------------

}
