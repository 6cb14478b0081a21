// Stand-in for Firebase Storage (not served): gs://bucket/path is stored as <root>/<bucket>/<path>, where
// root is the system property "firebase.storage.dir", by default <java.io.tmpdir>/firebase-storage.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file(), bytes, null);
    }

    /** uri is a file:// uri or a plain path; the metadata is not kept. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(file(), null, new File(uri.getPath()));
    }

    private File file() {
        String root = System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new File(new File(root, bucket), path);
    }
}
