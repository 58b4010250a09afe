package com.solvavel.navra_bayko_jokes.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solvavel.navra_bayko_jokes.KattaRegistrationActivity;

/**
 * Stores this device's instance-id token under people/<uid>/device_token, so pushes can reach the
 * user, and tells the listener once it is stored.
 */
public class LogToken {
    private static final String TAG = "LogToken";
    private final AddTokenListener listener;

    public interface AddTokenListener {
        void onTokenAdded(String token);
    }

    /**
     * The context is not needed: the database client is app-wide.
     */
    public LogToken(Context context, AddTokenListener listener) {
        this.listener = listener;
    }

    public void updateTokenToDB(String userId) {
        final String token = FirebaseInstanceId.getInstance().getToken();
        KattaFirebaseLinks.getPeopleRef().child(userId).child(KattaRegistrationActivity.DEVICE_TOKEN)
                .setValue(token, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            listener.onTokenAdded(token);
                        } else {
                            Log.d(TAG, "Token not stored: " + databaseError.getMessage());
                        }
                    }
                });
    }
}
