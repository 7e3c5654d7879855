// Stand-in for com.google.firebase:firebase-storage's StorageReference, which no registry here
// serves: a path inside a bucket (see FirebaseStorage for where buckets live).
package com.google.firebase.storage;

import java.io.File;

public final class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Copies the object to destination in the background. */
    public FileDownloadTask getFile(File destination) {
        return FileDownloadTask.start(new File(FirebaseStorage.bucketFolder(storage.getBucket()), path),
                destination, storage.getMaxDownloadRetryTimeMillis(), "gs://" + storage.getBucket() + "/" + path);
    }
}
