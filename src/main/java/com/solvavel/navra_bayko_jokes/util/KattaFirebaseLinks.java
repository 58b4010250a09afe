/*
 * Builds Realtime Database references below the root child MAIN_NODE, so each getter returns
 * MAIN_NODE/<child>; for example, getPostRef gives marathi_jokes_db/posts. Each call builds a
 * fresh reference from the default FirebaseDatabase instance, and the class holds no state of its
 * own. The key constants name the fields that callers write inside these nodes.
 */
package com.solvavel.navra_bayko_jokes.util;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Where Katta keeps its data in the Realtime Database: every node sits under MAIN_NODE, and the
 * key names are the fields of a profile and of a post's author.
 */
public class KattaFirebaseLinks {

    public static final String MAIN_NODE = "marathi_jokes_db";
    public static final String USER_POSTS = "posts";
    public static final String COMMENTS_NODE = "comments";
    public static final String AUTHOR = "author";

    public static final String USER_ID_KEY = "user_id";
    public static final String USER_NAME_KEY = "user_name";
    public static final String USER_STATUS_KEY = "status";
    public static final String PROFILE_PIC_KEY = "profile_pic";
    public static final String USER_MOB_KEY = "mobile_number";
    public static final String EMAIL_ID_KEY = "email_id";
    public static final String DOB_KEY = "dob";

    /**
     * Every public getter goes through this one root, so changing MAIN_NODE moves all nodes
     * together.
     */
    private static DatabaseReference getMainRef() {
        return FirebaseDatabase.getInstance().getReference().child(MAIN_NODE);
    }

    public static DatabaseReference getPostRef() {
        return getMainRef().child(USER_POSTS);
    }

    public static DatabaseReference getCommentRef() {
        return getMainRef().child(COMMENTS_NODE);
    }

    /**
     * Likes, share, people, categories and followers use literal child names with no constant, so
     * any code that needs one of these names by itself has to repeat the string.
     */
    public static DatabaseReference getLikeRef() {
        return getMainRef().child("likes");
    }

    public static DatabaseReference getShareCountRef() {
        return getMainRef().child("share");
    }

    public static DatabaseReference getPeopleRef() {
        return getMainRef().child("people");
    }

    public static DatabaseReference getCategoryRef() {
        return getMainRef().child("categories");
    }

    public static DatabaseReference getFollowerRef() {
        return getMainRef().child("followers");
    }
}
