/*
 * Follows the daily joke from alarm to reader: builds MainActivity and taps a button, reads the
 * next scheduled alarm, sends its saved intent to NotificationReceiver, runs the service the
 * receiver asked for, then opens the posted notification's content intent in SingleRow and
 * compares the joke it shows with the notification text.
 */
package com.solvavel.navra_bayko_jokes.notification;

import static com.solvavel.navra_bayko_jokes.Screens.idle;
import static com.solvavel.navra_bayko_jokes.Screens.shownJoke;
import static com.solvavel.navra_bayko_jokes.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solvavel.navra_bayko_jokes.MainActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.SingleRow;
import com.solvavel.navra_bayko_jokes.Singletons;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The joke of 21:00: the alarm MainActivity sets, the receiver, the service and its notification. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        Singletons.reset();
    }

    @Test
    public void theAlarmPostsAJokeThatOpensInTheReader() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tap(main, R.id.bandya_guruji);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time is read in the default time zone: it must fall at hour 21 and repeat
        // every INTERVAL_DAY, 86,400,000 ms.
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Passes the receiver the very intent the alarm's PendingIntent holds, as the alarm going
        // off would.
        new NotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent start = shadowOf(app).getNextStartedService();
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().get();
        // onHandleIntent is called directly on the test thread, so the notification is posted
        // before the next line reads it.
        service.onHandleIntent(start);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        String joke = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        SingleRow reader = Robolectric.buildActivity(SingleRow.class, open).setup().get();
        idle();
        assertEquals(joke, shownJoke(reader));
        // Opening the reader from the notification is expected to leave the noti preference empty.
        assertEquals("", new SharedPreferenceManager(app).getString("noti"));
    }
}
