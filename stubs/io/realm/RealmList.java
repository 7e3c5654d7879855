/*
 * Stand-in for Realm's io.realm.RealmList, part of the in-memory Realm replacement: a list field of a model.
 * Unmanaged it is a plain ArrayList; the list of a stored object is managed (store set): its elements can be
 * deleted from the Realm and it can be observed.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    transient Store store;

    public RealmList() {
    }

    public boolean deleteAllFromRealm() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        store.checkInTransaction();
        boolean any = !isEmpty();
        store.delete(new ArrayList<>(this));
        clear();
        return any;
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        store.listen(new Watch(store, this, listener));
    }

    public void removeAllChangeListeners() {
        if (store != null) store.unlisten(this, null);
    }

    /** Calls the listener when a commit changed the list's elements or fields of them. */
    private static final class Watch extends Store.Listening {
        private List<Object> last;

        Watch(Store store, RealmList<?> list, Object listener) {
            super(Realm.openOnThisThread(store), list, listener);
            last = new ArrayList<>(list);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        Runnable react(Store.Changes changes) {
            List<Object> now = new ArrayList<>((List<?>) target);
            if (!Store.changedList(last, now, changes)) return null;
            last = now;
            return () -> ((RealmChangeListener) listener).onChange(target);
        }
    }
}
