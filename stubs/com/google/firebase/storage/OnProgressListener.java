/*
 * Stand-in for Firebase Storage's OnProgressListener: told of a task's progress snapshot.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
