/*
 * Stand-in for Realm's io.realm.RealmObject, part of the in-memory Realm replacement: the base of the model
 * classes. A managed object is the stored instance itself (realmStore set), so its fields are the stored
 * values; it stays managed after deletion but is then no longer valid.
 */
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    transient Store realmStore;

    public boolean isManaged() {
        return realmStore != null;
    }

    public boolean isValid() {
        return realmStore == null || realmStore.contains(this);
    }

    /** The instance open on this thread on the object's Realm. */
    public Realm getRealm() {
        if (realmStore == null) throw new IllegalStateException("This method is only available in managed mode.");
        Realm realm = Realm.openOnThisThread(realmStore);
        if (realm == null) throw new IllegalStateException("Realm has been closed.");
        return realm;
    }

    public void deleteFromRealm() {
        if (realmStore == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        realmStore.checkInTransaction();
        if (!realmStore.contains(this)) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        realmStore.delete(Collections.singletonList(this));
    }

    private Store listenable() {
        if (realmStore == null) throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed.");
        return realmStore;
    }

    public <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        Store store = listenable();
        store.listen(new Watch(store, this, listener));
    }

    public <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        Store store = listenable();
        store.listen(new Watch(store, this, listener));
    }

    public <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (realmStore != null) realmStore.unlisten(this, listener);
    }

    public <E extends RealmModel> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        if (realmStore != null) realmStore.unlisten(this, listener);
    }

    public void removeAllChangeListeners() {
        if (realmStore != null) realmStore.unlisten(this, null);
    }

    /** Calls the listener when a commit changed fields of the object or deleted it. */
    private static final class Watch extends Store.Listening {
        Watch(Store store, Object target, Object listener) {
            super(Realm.openOnThisThread(store), target, listener);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        Runnable react(Store.Changes changes) {
            boolean deleted = changes.deleted.contains(target);
            String[] fields = changes.changed.get(target);
            if (!deleted && fields == null) return null;
            ObjectChangeSet set = new ObjectChangeSet(deleted, deleted ? new String[0] : fields);
            if (listener instanceof RealmObjectChangeListener) {
                return () -> ((RealmObjectChangeListener) listener).onChange(target, set);
            }
            return () -> ((RealmChangeListener) listener).onChange(target);
        }
    }
}
