/*
 * Receives an alarm broadcast and starts NotificationService with the same integer "type" extra; a
 * missing extra is passed on as 0.
 */
package com.solvavel.navra_bayko_jokes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "BANANEALARM";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "BroadcastReceiver has received alarm intent.");

        int type = intent.getIntExtra("type", 0);

        System.out.println("VALUE RECEIVER "+type);
        Intent serviceIntent = new
                Intent(context, NotificationService.class);

        serviceIntent.putExtra("type",type);
        // Starting a service moves the notification work out of onReceive, which must return
        // quickly.
        context.startService(serviceIntent);

    }
}
