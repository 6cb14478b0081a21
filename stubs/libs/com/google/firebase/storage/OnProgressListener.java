// Stand-in for Firebase Storage (not served): listener for a task's progress snapshots.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
