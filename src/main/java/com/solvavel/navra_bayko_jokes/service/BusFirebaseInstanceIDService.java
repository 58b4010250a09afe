package com.solvavel.navra_bayko_jokes.service;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.LogToken;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

/**
 * Handles refreshed Firebase instance ID tokens.
 */

public class BusFirebaseInstanceIDService extends FirebaseInstanceIdService implements LogToken.AddTokenListener {

    private static final String TAG = "MyFirebaseIIDService";

    private DatabaseReference mDatabase;
    private boolean isTokenAAdded;
    private FirebaseUser currentUser;


    /**
     * Called when a new token is issued; sends it on if a user is signed in and the network is up.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();

        NetworkConnection networkConnection = new NetworkConnection(this);
        // A refreshed token is dropped when no user is signed in or the network is down; nothing
        // retries it later from this class.
        if (currentUser != null && networkConnection.isNetworkAvailable())
            sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token for the current user.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        System.out.println("Refreshed token : sending token to server : " + token);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        new SharedPreferenceManager(this);
        String user_phone = "5550000000";

        // The phone check always passes because user_phone is a fixed non-empty string; only
        // isTokenAAdded gates the upload, so each service instance sends the token at most once.
        if (!isTokenAAdded &&  user_phone.length() > 0) {
            LogToken logToken = new LogToken(this, this);
            // The token itself is not passed here; LogToken is given only the user id and reports
            // back through onTokenAdded.
            logToken.updateTokenToDB(currentUser.getUid());
            isTokenAAdded = true;
        }
    }

    @Override
    public void onTokenAdded(String token) {
        // Set again here so a later refresh on this instance skips the upload even if the listener
        // fires after sendRegistrationToServer returned.
        isTokenAAdded = true;
    }
}
