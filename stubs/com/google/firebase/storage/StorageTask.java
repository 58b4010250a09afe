/*
 * Stand-in for Firebase Storage's StorageTask, the base of UploadTask and FileDownloadTask. The
 * transfer is already done when the task is made; its outcome is a served play-services Task,
 * whose listeners run posted on the main looper. Every add*Listener returns this task, typed as a
 * StorageTask, so that a chain can go on with addOnProgressListener.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public abstract class StorageTask<T> extends Task<T> {
    private final Task<T> outcome;
    private final T progress;

    /** progress: the snapshot a progress listener gets (null when nothing was transferred). */
    StorageTask(Task<T> outcome, T progress) {
        this.outcome = outcome;
        this.progress = progress;
    }

    public StorageTask<T> addOnProgressListener(final OnProgressListener<? super T> listener) {
        if (progress != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        outcome.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        outcome.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        outcome.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        outcome.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        outcome.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        outcome.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return outcome.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return outcome.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return outcome.isCanceled();
    }

    @Override
    public T getResult() {
        return outcome.getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return outcome.getResult(type);
    }

    @Override
    public Exception getException() {
        return outcome.getException();
    }

    /** Copies in to the file (making its folders), closes in, and returns the bytes copied. */
    static long copy(InputStream in, File to) throws IOException {
        try {
            File dir = to.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            long count = 0;
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; count += n) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return count;
        } finally {
            in.close();
        }
    }

    static FileNotFoundException notFound(Object object) {
        return new FileNotFoundException("Object does not exist: " + object);
    }
}
