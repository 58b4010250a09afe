/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory tree (see
 * FirebaseDatabase) has no network, rules or quota, so no write or listener here ever fails;
 * the type is there for the callbacks that name it.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
