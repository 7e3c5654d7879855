// Stand-in for com.google.firebase:firebase-storage's FirebaseStorage, which no registry here
// serves: a bucket ("gs://<bucket>") is the folder <root>/<bucket> on this machine, where <root>
// is the system property "firebase.storage.root". Members are those the app calls.
package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseStorage {
    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    private final String bucket;
    private long maxDownloadRetryTimeMillis = 600_000;
    private long maxOperationRetryTimeMillis = 120_000;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    static synchronized File bucketFolder(String bucket) {
        String root = System.getProperty("firebase.storage.root");
        if (root == null || root.isEmpty()) {
            throw new IllegalStateException("no local folder set for storage buckets");
        }
        return new File(root, bucket);
    }

    public static synchronized FirebaseStorage getInstance(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("not a gs:// bucket url: " + url);
        }
        String bucket = url.substring("gs://".length());
        while (bucket.endsWith("/")) bucket = bucket.substring(0, bucket.length() - 1);
        FirebaseStorage storage = instances.get(bucket);
        if (storage == null) {
            storage = new FirebaseStorage(bucket);
            instances.put(bucket, storage);
        }
        return storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    String getBucket() {
        return bucket;
    }

    public long getMaxDownloadRetryTimeMillis() {
        return maxDownloadRetryTimeMillis;
    }

    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    public long getMaxOperationRetryTimeMillis() {
        return maxOperationRetryTimeMillis;
    }

    public void setMaxOperationRetryTimeMillis(long millis) {
        maxOperationRetryTimeMillis = millis;
    }
}
