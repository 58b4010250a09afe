/*
 * Stand-in for Firebase Storage's StorageReference: names one object (bucket and slash-separated
 * path), kept as the file <storage folder>/<bucket>/<path> (see FirebaseStorage). Uploads and
 * downloads copy real bytes, at once; their listeners run posted on the main looper.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putBytes(byte[] bytes) {
        return UploadTask.upload(new ByteArrayInputStream(bytes), file());
    }

    /** Reads the Uri (file: or content:) through the application's ContentResolver. */
    public UploadTask putFile(Uri uri) {
        try {
            return UploadTask.upload(FirebaseStorage.application().getContentResolver()
                    .openInputStream(uri), file());
        } catch (FileNotFoundException e) {
            return UploadTask.failed(e);
        }
    }

    public FileDownloadTask getFile(File destination) {
        return FileDownloadTask.download(this, destination);
    }

    public Task<StorageMetadata> getMetadata() {
        File object = file();
        if (!object.isFile()) {
            return Tasks.forException(StorageTask.notFound(this));
        }
        return Tasks.forResult(new StorageMetadata(object.length()));
    }

    File file() {
        return new File(FirebaseStorage.root(), bucket + "/" + path);
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
