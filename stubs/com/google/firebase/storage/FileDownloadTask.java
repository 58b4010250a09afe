/*
 * Stand-in for Firebase Storage's FileDownloadTask: copies the object's file to the given File
 * when the task is made (see StorageTask); fails when the object is missing or no File is given.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private FileDownloadTask(Task<TaskSnapshot> outcome, TaskSnapshot progress) {
        super(outcome, progress);
    }

    static FileDownloadTask download(StorageReference ref, File destination) {
        File object = ref.file();
        try {
            if (destination == null) {
                throw new IOException("no file to download into");
            }
            if (!object.isFile()) {
                throw notFound(ref);
            }
            copy(new FileInputStream(object), destination);
            TaskSnapshot done = new TaskSnapshot();
            return new FileDownloadTask(Tasks.forResult(done), done);
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<TaskSnapshot>forException(e), null);
        }
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
