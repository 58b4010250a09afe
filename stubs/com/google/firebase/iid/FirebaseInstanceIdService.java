/*
 * Stand-in for Firebase's FirebaseInstanceIdService (no push server here): a plain Service whose
 * onTokenRefresh a subclass overrides; whoever refreshes the token (a test) calls it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
