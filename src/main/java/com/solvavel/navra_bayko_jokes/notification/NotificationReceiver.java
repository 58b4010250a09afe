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

        // Missing "type" extras default to 0, which is passed on to the service unchanged.
        int i1 = intent.getIntExtra("type", 0);

        System.out.println("VALUE RECEIVER "+i1);
        Intent service1 = new
                Intent(context, NotificationService.class);

        service1.putExtra("type",i1);
        // Forwards the alarm's type to NotificationService, which does the work.
        context.startService(service1);

    }
}
