/*
 * Stand-in for Firebase Auth's AuthCredential: the Google id token (and access token) that
 * FirebaseAuth.signInWithCredential checks.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
