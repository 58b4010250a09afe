package com.solvavel.navra_bayko_jokes.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.SingleRow;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import java.util.ArrayList;
import java.util.Random;

/**
 * The daily joke: picks a random joke of the reader's category ("cat_type") and posts it as a
 * notification that opens SingleRow. SingleRow finds the joke through "noti" = "ok" and the page
 * "random_not", which counts its ad page at index 1 when online, as HomeFragment does.
 */
public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferenceManager sfm = new SharedPreferenceManager(this);
        DatabaseAccess db = DatabaseAccess.getInstance(this);
        db.open();
        ArrayList<Object> jokes = db.getData(sfm.getInt("cat_type"));
        // Until a category is chosen there is nothing to pick from.
        if (jokes.size() < 2) {
            return;
        }
        // Index 0 is never picked, as in the app's other random pickers.
        int ran = new Random().nextInt(jokes.size() - 1) + 1;
        Data joke = (Data) jokes.get(ran);
        sfm.setInt("random_not", new NetworkConnection(this).isNetworkAvailable() ? ran + 1 : ran);
        sfm.setString("noti", "ok");

        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SingleRow.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(joke.quote)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(joke.quote))
                .setContentIntent(open)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(intent.getIntExtra("type", 0), builder.build());
    }
}
