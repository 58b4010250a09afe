/*
 * Nothing here runs until the platform calls onCreate, which sets the static instance and opens
 * the private "app_theme" preferences file. getInstance and both static preference helpers depend
 * on that, so they work only once the application has been created. The Volley queue and each
 * analytics tracker are built on first request and then reused. Callers therefore share one queue
 * and one tracker per enum value for the whole process.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: one Volley request queue for the notification posts, the analytics trackers,
 * and the theme preference that activities read before their own onCreate.
 */
public class FirebaseApplication extends Application {
    public static final String TAG = FirebaseApplication.class.getSimpleName();
    private static final String PREFERENCES_NAME = "app_theme";

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Null until onCreate runs, so getInstance returns null if called earlier.
     */
    private static FirebaseApplication instance;
    /**
     * Static so the preference helpers need no instance; they throw NullPointerException if used
     * before onCreate has assigned it.
     */
    private static SharedPreferences preferences;

    private RequestQueue requestQueue;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue does not hold on to any
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes the class's simple name, so every queued request carries
        // some tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Each enum value gets one tracker, named from the package plus the value, for example
        // "com.solvavel.navra_bayko_jokes.APP_TRACKER". The synchronized method keeps two threads
        // from both creating one.
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName() + "." + trackerId));
        }
        return trackers.get(trackerId);
    }

    public static String preferenceGetString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * apply writes to disk in the background, but the new value is readable through
     * preferenceGetString at once.
     */
    public static void preferencePutString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
