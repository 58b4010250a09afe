/*
 * Stand-in for the Firebase Realtime Database client's GenericTypeIndicator: callers subclass it
 * anonymously so DataSnapshot.getValue can read the generic type T.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
