/*
 * Stand-in for Firebase Auth (no auth server here; no account is built in). signInWithCredential
 * takes a Google id token that the stand-in account picker issued (GoogleSignInApi) and signs that
 * Google account in; its uid is derived from the account id, so the same account always gets the
 * same uid. Any other token, or none, fails. The signed-in user is kept in the application's
 * shared preferences "firebase_auth" (as the real client keeps it across restarts), so
 * getCurrentUser() returns it from then on and null before. Listeners run posted on the main
 * looper.
 */
package com.google.firebase.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.Charset;
import java.util.UUID;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInApi.accountForIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new FirebaseException("unknown or missing Google id token"));
        }
        String uid = UUID.nameUUIDFromBytes(("google:" + account.getId()).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        preferences().edit().putString("uid", uid).putString("name", account.getDisplayName())
                .putString("email", account.getEmail()).commit();
        return Tasks.forResult(new AuthResult(getCurrentUser()));
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = preferences();
        String uid = prefs.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, prefs.getString("name", null), prefs.getString("email", null));
    }

    private static SharedPreferences preferences() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
