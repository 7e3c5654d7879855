/*
 * Stand-in for Realm's io.realm.Realm (the served AAR is native Android code that cannot load on the JVM):
 * a typed Realm over an in-memory Store kept per file path for the life of the process. As in Realm, one
 * instance per thread and configuration, counted by getInstance and close; writes only inside a transaction
 * (one writer per store at a time); listeners called after a commit; a higher schema version runs the
 * configuration's migration when the store is opened.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements java.io.Closeable {
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async-transactions");
        t.setDaemon(true);
        return t;
    });

    private final RealmConfiguration configuration;
    private final Store store;
    private int references = 1;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    // ---- opening ---------------------------------------------------------------------------------

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RealmConfiguration.directory = app.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c;
        synchronized (Realm.class) {
            c = defaultConfiguration;
        }
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(c);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.path);
        // An instance this thread already has open on the path is reused whatever the rest of the
        // configuration says, unlike Realm, which throws IllegalArgumentException when a different
        // configuration opens the same file.
        if (realm != null) {
            realm.references++;
            return realm;
        }
        realm = new Realm(configuration, Store.open(configuration, true));
        open.put(configuration.path, realm);
        return realm;
    }

    /** The instance this thread has open on a store, if any (owner of the listeners added on this thread). */
    static Realm openOnThisThread(Store store) {
        Realm realm = OPEN.get().get(store.path);
        return realm != null && realm.store == store ? realm : null;
    }

    public void close() {
        if (closed) return;
        if (--references > 0) return;
        if (isInTransaction()) cancelTransaction();
        closed = true;
        OPEN.get().remove(configuration.path, this);
        store.unlistenOwner(this);
    }

    public boolean isClosed() {
        return closed;
    }

    /** This replacement hands out live instances only: none is frozen. */
    public boolean isFrozen() {
        return false;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * No thread check is made here, unlike Realm, which throws IllegalStateException when an
     * instance is used on a thread other than the one that opened it.
     */
    private void checkOpen() {
        // A transaction this thread began on the instance before another thread closed it is
        // rolled back, so the write lock is not held for ever.
        if (closed && store.inTransactionOnThisThread()) store.rollback();
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public long getVersion() {
        checkOpen();
        return store.version;
    }

    public String getPath() {
        return configuration.path;
    }

    /**
     * This stub only checks state here, since every instance reads the one in-memory store; Realm
     * instead moves the instance to the latest version and delivers pending notifications.
     */
    public void refresh() {
        checkOpen();
        if (isInTransaction()) throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
    }

    /** Writes a copy of the data to a file and keeps it, under that file's path and the key, for later opens. */
    public void writeEncryptedCopyTo(File destination, byte[] key) {
        checkOpen();
        if (destination == null) throw new IllegalArgumentException("The destination argument cannot be null");
        if (key == null || key.length != 64) throw new IllegalArgumentException("The provided key must be 64 bytes.");
        if (destination.exists()) throw new RealmFileException("File already exists: " + destination.getAbsolutePath());
        try {
            // The file gets only one plain text line, unlike Realm, which writes an encrypted
            // Realm file there.
            Files.write(destination.toPath(), ("in-memory Realm copy of " + store.path + ", schema version " + store.version + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RealmFileException("Cannot write " + destination.getAbsolutePath(), e);
        }
        store.copyTo(destination.getAbsolutePath(), key.clone());
    }

    // ---- transactions ----------------------------------------------------------------------------

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        if (!isInTransaction()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        store.notifyListeners(store.commit());
    }

    public void cancelTransaction() {
        checkOpen();
        if (!isInTransaction()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        store.rollback();
    }

    public boolean isInTransaction() {
        return !closed && store.inTransactionOnThisThread();
    }

    /** Runs the transaction and commits it; if it throws, the transaction is cancelled and the error rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    /**
     * Runs the transaction on a background thread with its own instance, then calls onSuccess or onError on
     * this thread's looper (or on the background thread when this thread has none).
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        // Nothing is returned, unlike Realm, which returns a RealmAsyncTask for cancelling the
        // transaction.
        checkOpen();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        Looper looper = Looper.myLooper();
        // Without a looper the callbacks run on the background thread, unlike Realm, which throws
        // IllegalStateException when onSuccess or onError is given on a thread that cannot deliver
        // them.
        Handler caller = looper == null ? null : new Handler(looper);
        RealmConfiguration config = configuration;
        ASYNC.execute(() -> {
            Throwable failure = null;
            Realm background = Realm.getInstance(config);
            try {
                background.executeTransaction(transaction);
            } catch (Throwable t) {
                failure = t;
            } finally {
                background.close();
            }
            Throwable error = failure;
            Runnable callback = () -> {
                if (error == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                }
            };
            if (caller != null) caller.post(callback);
            else callback.run();
        });
    }

    // ---- objects ---------------------------------------------------------------------------------

    private void checkWrite() {
        checkOpen();
        store.checkInTransaction();
    }

    private static void checkNotNull(Object object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
    }

    private ModelInfo withPrimaryKey(Class<?> type) {
        ModelInfo info = store.register(type);
        if (info.primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
        }
        return info;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        ModelInfo info = store.register(clazz);
        return new RealmQuery<>(this, store, info.name, info);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        checkNotNull(object);
        return (E) store.copyIn(object, false, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> managed = new ArrayList<>();
        for (E o : objects) {
            checkNotNull(o);
            managed.add((E) store.copyIn(o, false, done));
        }
        return managed;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        checkNotNull(object);
        withPrimaryKey(object.getClass());
        return (E) store.copyIn(object, true, new IdentityHashMap<>());
    }

    public void insert(RealmModel object) {
        checkWrite();
        checkNotNull(object);
        store.copyIn(object, false, new IdentityHashMap<>());
    }

    /** Like copyToRealmOrUpdate, but a class without a primary key is simply inserted. */
    public void insertOrUpdate(RealmModel object) {
        checkWrite();
        checkNotNull(object);
        store.copyIn(object, ModelInfo.of(object.getClass()).primaryKey != null, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel o : objects) {
            checkNotNull(o);
            store.copyIn(o, ModelInfo.of(o.getClass()).primaryKey != null, done);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        ModelInfo info = store.register(clazz);
        if (info.primaryKey != null) {
            throw new IllegalArgumentException("'" + info.name + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        return (E) store.copyIn(info.newInstance(), false, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        ModelInfo info = withPrimaryKey(clazz);
        Object object = info.newInstance();
        ModelInfo.set(object, info.primaryKey, primaryKeyValue);
        return (E) store.copyIn(object, false, new IdentityHashMap<>());
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        store.delete(store.table(store.register(clazz).name));
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        return detach(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E o : realmObjects) copies.add(detach(o, done));
        return copies;
    }

    /** An unmanaged deep copy: linked objects and lists are copied as well, sharing copies of shared objects. */
    @SuppressWarnings("unchecked")
    private <E> E detach(E object, Map<Object, Object> done) {
        if (object == null || !store.contains(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        Object copied = done.get(object);
        if (copied != null) return (E) copied;
        ModelInfo info = ModelInfo.of(object.getClass());
        Object copy = info.newInstance();
        done.put(object, copy);
        for (java.lang.reflect.Field f : info.fields.values()) {
            Object v = ModelInfo.get(object, f);
            if (v instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (List<?>) v) list.add(ModelInfo.isModel(e) && store.contains(e) ? detach(e, done) : e);
                ModelInfo.set(copy, f, list);
            } else if (ModelInfo.isModel(v) && store.contains(v)) {
                ModelInfo.set(copy, f, detach(v, done));
            } else {
                ModelInfo.set(copy, f, ModelInfo.detach(v));
            }
        }
        return (E) copy;
    }

    // ---- listeners -------------------------------------------------------------------------------

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        store.listen(new Store.Listening(this, this, listener) {
            @Override
            @SuppressWarnings("unchecked")
            Runnable react(Store.Changes changes) {
                return () -> ((RealmChangeListener<Realm>) listener).onChange(Realm.this);
            }
        });
    }

    public void removeAllChangeListeners() {
        store.unlisten(this, null);
    }
}
