/*
 * Posts a system notification for a Katta push. On newer platforms it first makes sure the channel
 * exists, then wraps the caller's intent in a PendingIntent and shows title and message under the
 * caller's id.
 */
package com.solvavel.navra_bayko_jokes.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.solvavel.navra_bayko_jokes.R;

/**
 * Posts the system notifications for Katta pushes; a tap opens the given intent.
 */
public class NotificationUtils {
    /**
     * Every notification from this class uses this one channel, so all of them share the user's
     * settings for it.
     */
    private static final String CHANNEL_ID = "katta";
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Shows title and message under notificationId, replacing an earlier notification with the
     * same id.
     */
    public void showNotification(String title, String message, Intent intent, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. Creating a channel whose id already exists again
        // leaves the user's settings for it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.kc_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id doubles as the request code, so different ids get separate
        // PendingIntents. FLAG_UPDATE_CURRENT lets a repeat call with the same id replace the
        // extras of the earlier intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A notify call with an id already on screen replaces that notification instead of adding
        // a second one.
        manager.notify(notificationId, builder.build());
    }
}
