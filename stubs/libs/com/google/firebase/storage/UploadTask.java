// Stand-in for Firebase Storage (not served): copies the bytes or the file into the local folder on a
// background thread in chunks, and reports progress, success, failure and cancel on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Firebase's UploadTask, which extends StorageTask and so Task, this stub is a plain class:
 * no completion or pause listeners, no resume and no getResult.
 */
public class UploadTask {
    private static final int CHUNK = 256 * 1024;
    private static final int RUNNING = 0, PAUSED = 1, SUCCESS = 2, FAILURE = 3, CANCELED = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File file;
    private final byte[] bytes;
    private final File source;
    private final long total;
    private volatile long transferred;
    // state steers the copy; result is the outcome already reported on the main thread
    private volatile int state = RUNNING;
    private boolean copying = true;
    private int result = RUNNING;
    private Exception error;
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<Runnable> successCalls = new ArrayList<>();
    private final List<Runnable> failureCalls = new ArrayList<>();
    private final List<Runnable> canceledCalls = new ArrayList<>();

    /** Stores bytes, or else the content of source, as file. */
    UploadTask(File file, byte[] bytes, File source) {
        this.file = file;
        this.bytes = bytes;
        this.source = source;
        total = bytes != null ? bytes.length : source.length();
        new Thread(this::copy, "upload " + file.getName()).start();
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return listen(SUCCESS, successCalls, () -> listener.onSuccess(new TaskSnapshot(transferred)));
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        return listen(FAILURE, failureCalls, () -> listener.onFailure(error));
    }

    public UploadTask addOnCanceledListener(OnCanceledListener listener) {
        return listen(CANCELED, canceledCalls, listener::onCanceled);
    }

    public synchronized UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Stops copying; nothing further is reported. */
    public synchronized boolean pause() {
        // Firebase's pause can be undone with resume(); this stub has no resume, so a paused task
        // never finishes its copy, and only cancel() still ends it.
        if (state != RUNNING) return false;
        state = PAUSED;
        return true;
    }

    /** Stops copying, deletes the partial file and reports to the canceled listeners. */
    public boolean cancel() {
        synchronized (this) {
            if (state != RUNNING && state != PAUSED) return false;
            state = CANCELED;
            // a running copy sees the state and finishes the cancel itself
            if (copying) return true;
        }
        file.delete();
        report(CANCELED, null);
        return true;
    }

    // A listener added after its outcome was reported is called at once, as Firebase does.
    private UploadTask listen(int outcome, List<Runnable> calls, Runnable call) {
        synchronized (this) {
            if (result == RUNNING) {
                calls.add(call);
                return this;
            }
            if (result != outcome) return this;
        }
        mainHandler.post(call);
        return this;
    }

    private void copy() {
        IOException failure = null;
        file.getParentFile().mkdirs();
        try (InputStream in = bytes != null ? new ByteArrayInputStream(bytes) : new FileInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[CHUNK];
            for (int n; state == RUNNING && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                transferred += n;
                TaskSnapshot snapshot = new TaskSnapshot(transferred);
                mainHandler.post(() -> {
                    List<OnProgressListener<? super TaskSnapshot>> listeners;
                    synchronized (this) {
                        listeners = new ArrayList<>(progressListeners);
                    }
                    for (OnProgressListener<? super TaskSnapshot> listener : listeners) listener.onProgress(snapshot);
                });
            }
        } catch (IOException e) {
            failure = e;
        }
        int end;
        synchronized (this) {
            copying = false;
            if (state == RUNNING) state = failure == null ? SUCCESS : FAILURE;
            end = state;
        }
        if (end == PAUSED) return;
        if (end != SUCCESS) file.delete();
        report(end, failure == null ? null : new StorageException(StorageException.ERROR_UNKNOWN, 0, failure));
    }

    private void report(int outcome, Exception e) {
        mainHandler.post(() -> {
            List<Runnable> calls;
            synchronized (this) {
                result = outcome;
                error = e;
                calls = new ArrayList<>(outcome == SUCCESS ? successCalls : outcome == FAILURE ? failureCalls : canceledCalls);
            }
            for (Runnable call : calls) call.run();
        });
    }

    public class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        /** The stored file stands for the upload session. */
        public Uri getUploadSessionUri() {
            return Uri.fromFile(file);
        }
    }
}
