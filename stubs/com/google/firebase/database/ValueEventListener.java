/*
 * Stand-in for the Firebase Realtime Database client's ValueEventListener: told on the main
 * looper of a location's whole value, once at once and then on every change at or below it.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
