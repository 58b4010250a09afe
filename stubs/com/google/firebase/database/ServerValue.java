/*
 * Stand-in for the Firebase Realtime Database client's ServerValue: the TIMESTAMP marker, which
 * the in-memory tree (see FirebaseDatabase) replaces with the write time in milliseconds (Long).
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
