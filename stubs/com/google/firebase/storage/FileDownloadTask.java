// Stand-in for com.google.firebase:firebase-storage's FileDownloadTask, which no registry here
// serves: a Play services Task that copies a bucket object (a file of the bucket's folder) to a
// local file on a background thread. While the object is missing it looks again every half second
// until the storage's download retry time is up, then fails with FileNotFoundException.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    private static final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "storage-download");
        t.setDaemon(true);
        return t;
    });

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    private FileDownloadTask() {
    }

    static FileDownloadTask start(File object, File destination, long retryMillis, String name) {
        FileDownloadTask task = new FileDownloadTask();
        worker.execute(() -> task.run(object, destination, retryMillis, name));
        return task;
    }

    private void run(File object, File destination, long retryMillis, String name) {
        try {
            long deadline = System.currentTimeMillis() + retryMillis;
            while (!object.isFile()) {
                if (System.currentTimeMillis() >= deadline) {
                    throw new FileNotFoundException("object not found: " + name);
                }
                Thread.sleep(500);
            }
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.copy(object.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            source.setException(e);
        }
    }

    /** The state of a finished download. */
    public final class TaskSnapshot {
        public FileDownloadTask getTask() {
            return FileDownloadTask.this;
        }
    }

    private Task<TaskSnapshot> inner() {
        return source.getTask();
    }

    @Override public boolean isComplete() { return inner().isComplete(); }
    @Override public boolean isSuccessful() { return inner().isSuccessful(); }
    @Override public boolean isCanceled() { return inner().isCanceled(); }
    @Override public TaskSnapshot getResult() { return inner().getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return inner().getResult(type); }
    @Override public Exception getException() { return inner().getException(); }

    @Override public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        inner().addOnSuccessListener(l);
        return this;
    }

    @Override public FileDownloadTask addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) {
        inner().addOnSuccessListener(a, l);
        return this;
    }

    @Override public FileDownloadTask addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) {
        inner().addOnSuccessListener(e, l);
        return this;
    }

    @Override public FileDownloadTask addOnFailureListener(OnFailureListener l) {
        inner().addOnFailureListener(l);
        return this;
    }

    @Override public FileDownloadTask addOnFailureListener(Activity a, OnFailureListener l) {
        inner().addOnFailureListener(a, l);
        return this;
    }

    @Override public FileDownloadTask addOnFailureListener(Executor e, OnFailureListener l) {
        inner().addOnFailureListener(e, l);
        return this;
    }

    /** Tasks.await listens for a cancel too; a download here is never cancelled. */
    @Override public FileDownloadTask addOnCanceledListener(Executor e, OnCanceledListener l) {
        inner().addOnCanceledListener(e, l);
        return this;
    }
}
