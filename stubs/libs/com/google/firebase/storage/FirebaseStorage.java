// Stand-in for Firebase Storage (not served): a bucket is a folder under a local root (see StorageReference).
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {
    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage("default");
    }

    /** gsUrl names the bucket, e.g. "gs://vlog-works-videos". */
    public static FirebaseStorage getInstance(String gsUrl) {
        return new FirebaseStorage(Uri.parse(gsUrl).getAuthority());
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }

    /** fullUrl is "gs://bucket/path"; the reference keeps that url's own bucket. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        return new StorageReference(uri.getAuthority(), "").child(uri.getPath() == null ? "" : uri.getPath());
    }
}
