/*
 * Stand-in for Realm's io.realm.DynamicRealm, part of the in-memory Realm replacement: the store of a
 * configuration read by class and field names, without migrating it; what a RealmMigration is handed.
 */
package io.realm;

public class DynamicRealm {
    private final Store store;
    private final RealmConfiguration configuration;
    boolean closed;

    DynamicRealm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        return new DynamicRealm(Store.open(configuration, false), configuration);
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public long getVersion() {
        checkOpen();
        return store.version;
    }

    public RealmSchema getSchema() {
        checkOpen();
        return store.schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        checkOpen();
        if (!store.schema.contains(className)) throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        return new RealmQuery<>(this, store, className, null);
    }

    public void delete(String className) {
        checkOpen();
        store.checkInTransaction();
        if (!store.schema.contains(className)) throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        store.delete(store.table(className));
    }

    /** This replacement hands out live instances only: none is frozen. */
    public boolean isFrozen() {
        return false;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void close() {
        closed = true;
    }
}
