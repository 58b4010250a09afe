/*
 * Stand-in for Firebase Storage's UploadTask: the bytes are written to the object's file when the
 * task is made (see StorageTask); the snapshot gives the stored file's file: Uri as the download
 * URL and the real byte counts.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private UploadTask(Task<TaskSnapshot> outcome, TaskSnapshot progress) {
        super(outcome, progress);
    }

    static UploadTask upload(InputStream source, File object) {
        try {
            long bytes = copy(source, object);
            TaskSnapshot done = new TaskSnapshot(Uri.fromFile(object), bytes, bytes);
            return new UploadTask(Tasks.forResult(done), done);
        } catch (IOException e) {
            return failed(e);
        }
    }

    static UploadTask failed(Exception e) {
        return new UploadTask(Tasks.<TaskSnapshot>forException(e), null);
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(Uri downloadUrl, long bytesTransferred, long totalByteCount) {
            this.downloadUrl = downloadUrl;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
