/*
 * Stand-in for Google Sign-In's GoogleSignInApi (Auth.GoogleSignInApi). No account picker or
 * Google sign-in server is rebuilt, and no account is built in. getSignInIntent gives an intent
 * with the action ACTION_PICK_ACCOUNT and no component; whoever plays the account picker (a test,
 * the start) answers it through onActivityResult with a result Intent holding the chosen account
 * in these String extras:
 *     "google_sign_in.id"            EXTRA_ID, the account id
 *     "google_sign_in.email"         EXTRA_EMAIL
 *     "google_sign_in.display_name"  EXTRA_DISPLAY_NAME
 *     "google_sign_in.id_token"      EXTRA_ID_TOKEN
 * resultFor(id, email, displayName) builds such an Intent with a fresh id token and remembers the
 * token as issued for that account; FirebaseAuth accepts only issued tokens (accountForIdToken).
 * getSignInResultFromIntent reads the extras back: a result with no account id (a cancelled
 * picker gives null data) is unsuccessful, with Status.RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleSignInApi {
    public static final String ACTION_PICK_ACCOUNT = "google_sign_in.PICK_ACCOUNT";
    public static final String EXTRA_ID = "google_sign_in.id";
    public static final String EXTRA_EMAIL = "google_sign_in.email";
    public static final String EXTRA_DISPLAY_NAME = "google_sign_in.display_name";
    public static final String EXTRA_ID_TOKEN = "google_sign_in.id_token";

    private static final Map<String, GoogleSignInAccount> ISSUED = new HashMap<>();

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_PICK_ACCOUNT);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return new GoogleSignInResult(Status.RESULT_CANCELED, null);
        }
        return new GoogleSignInResult(Status.RESULT_SUCCESS, new GoogleSignInAccount(id,
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /** Plays the account picker: the result Intent for choosing this account. */
    public static Intent resultFor(String id, String email, String displayName) {
        String idToken = UUID.randomUUID().toString();
        synchronized (ISSUED) {
            ISSUED.put(idToken, new GoogleSignInAccount(id, email, displayName, idToken));
        }
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_DISPLAY_NAME, displayName).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    /** Plays Google's token check for FirebaseAuth: the account an issued token belongs to, else null. */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        synchronized (ISSUED) {
            return ISSUED.get(idToken);
        }
    }
}
