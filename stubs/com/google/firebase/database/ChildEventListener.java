/*
 * Stand-in for the Firebase Realtime Database client's ChildEventListener: told on the main
 * looper of each child a location or query holds (added, in order, with the previous key), then
 * of children added, changed, removed or moved.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
