/*
 * Stand-in for Firebase Storage's FirebaseStorage (no storage server here). Objects are plain
 * files under a local folder, one sub-folder per bucket:
 *     <the application's files dir>/firebase-storage/<bucket>/<path>
 * The application is found without a Context (ActivityThread.currentApplication()), so this works
 * on a device and under Robolectric alike (there a fresh folder per test).
 */
package com.google.firebase.storage;

import android.app.Application;

import java.io.File;

public final class FirebaseStorage {
    private static FirebaseStorage instance;
    private long maxDownloadRetryTimeMillis;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** Takes "gs://bucket" or "gs://bucket/path"; anything else is an IllegalArgumentException. */
    public StorageReference getReferenceFromUrl(String url) {
        String rest = url != null && url.startsWith("gs://") ? url.substring(5) : "";
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        if (bucket.isEmpty()) {
            throw new IllegalArgumentException("not a gs://bucket/path URL: " + url);
        }
        return new StorageReference(bucket, slash < 0 ? "" : rest.substring(slash));
    }

    /** Kept only: local files need no retries. */
    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    static File root() {
        return new File(application().getFilesDir(), "firebase-storage");
    }

    static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
