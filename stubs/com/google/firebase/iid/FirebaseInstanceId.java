/*
 * Stand-in for Firebase's FirebaseInstanceId (no push server here): the push token is a random
 * string made once per process and kept.
 */
package com.google.firebase.iid;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = new BigInteger(160, new SecureRandom()).toString(36);

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
