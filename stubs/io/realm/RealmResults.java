/*
 * Stand-in for Realm's io.realm.RealmResults, part of the in-memory Realm replacement: the live result of a
 * RealmQuery as a java.util.List. It runs its query again when read after the store changed (and on every
 * read while a transaction is open), so it always shows the stored objects; iterating walks a snapshot.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Object owner;
    private final Store store;
    private final Supplier<List<Object>> query;
    private final boolean dynamic;
    private List<Object> cache;
    private long cachedStamp;

    RealmResults(Object owner, Store store, Supplier<List<Object>> query, boolean dynamic) {
        this.owner = owner;
        this.store = store;
        this.query = query;
        this.dynamic = dynamic;
    }

    List<Object> rows() {
        synchronized (store) {
            if (cache == null || cachedStamp != store.stamp || store.writer != null) {
                cache = query.get();
                cachedStamp = store.stamp;
            }
            return cache;
        }
    }

    @SuppressWarnings("unchecked")
    private E wrap(Object row) {
        return (E) (dynamic ? new DynamicRealmObject(store, row) : row);
    }

    @Override
    public E get(int index) {
        return wrap(rows().get(index));
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        List<E> snapshot = new ArrayList<>();
        for (Object row : rows()) snapshot.add(wrap(row));
        return snapshot.iterator();
    }

    public boolean isValid() {
        return !(owner instanceof Realm ? ((Realm) owner).isClosed() : ((DynamicRealm) owner).closed);
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        List<Object> rows = new ArrayList<>(rows());
        store.delete(rows);
        return !rows.isEmpty();
    }

    public void setString(String fieldName, String value) {
        store.checkInTransaction();
        for (Object row : new ArrayList<>(rows())) ModelInfo.set(row, ModelInfo.of(row.getClass()).field(fieldName), value);
    }

    public Number max(String fieldName) {
        return max(rows(), fieldName);
    }

    /** The largest number a field holds among the objects, as a Long (or a Double for decimals); null if none. */
    static Number max(List<Object> rows, String fieldName) {
        Number best = null;
        for (Object row : rows) {
            Object v = ModelInfo.value(row, fieldName);
            if (!(v instanceof Number)) continue;
            Number n = ModelInfo.isFloating((Number) v) ? (Number) ((Number) v).doubleValue() : (Number) ((Number) v).longValue();
            if (best == null || ModelInfo.compare(n, best) > 0) best = n;
        }
        return best;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        store.listen(new Watch(this, listener));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.unlisten(this, listener);
    }

    public void removeAllChangeListeners() {
        store.unlisten(this, null);
    }

    /** Calls the listener when a commit changed which objects the results hold, their order, or their fields. */
    private static final class Watch extends Store.Listening {
        private List<Object> last;

        Watch(RealmResults<?> results, Object listener) {
            super(results.owner, results, listener);
            last = new ArrayList<>(results.rows());
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        Runnable react(Store.Changes changes) {
            List<Object> now = new ArrayList<>(((RealmResults<?>) target).rows());
            if (!Store.changedList(last, now, changes)) return null;
            last = now;
            return () -> ((RealmChangeListener) listener).onChange(target);
        }
    }
}
