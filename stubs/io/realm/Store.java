/*
 * Part of the in-memory stand-in for Realm (io.realm): what Realm keeps in its database file. One Store per
 * Realm file path, alive for the life of the process: the stored objects per class, the schema, the schema
 * version and encryption key, the single writer of a transaction (with the state to roll it back to), and
 * the change listeners, told after a commit what it changed.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmFileException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class Store {
    private static final Map<String, Store> STORES = new HashMap<>();

    final String path;
    final byte[] key;
    long version;
    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();
    final RealmSchema schema = new RealmSchema(this);

    private final Map<String, List<Object>> tables = new LinkedHashMap<>();
    private final Set<Object> rows = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Increases with every change of the stored objects; results read again when it moved. */
    long stamp;

    private final ReentrantLock writeLock = new ReentrantLock();
    volatile Thread writer;
    private Map<Object, Object[]> before;
    private Map<String, List<Object>> tablesBefore;

    final List<Listening> listeners = new CopyOnWriteArrayList<>();

    private Store(String path, byte[] key, long version) {
        this.path = path;
        this.key = key;
        this.version = version;
    }

    /**
     * The store at the configuration's path, created at its schema version when new. Opening with another
     * key than the store was created with throws. A typed Realm (migrate) brings an older store to the
     * configured version, running the configuration's migration when it has one.
     */
    static Store open(RealmConfiguration config, boolean migrate) {
        synchronized (STORES) {
            Store s = STORES.get(config.path);
            if (s == null) {
                s = new Store(config.path, config.key, config.schemaVersion);
                STORES.put(config.path, s);
                return s;
            }
            if (!Arrays.equals(s.key, config.key)) {
                throw new RealmFileException("Unable to open a realm at path '" + config.path + "': invalid encryption key.");
            }
            if (migrate && config.schemaVersion < s.version) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                        + " is less than last set version " + s.version + ".");
            }
            if (migrate && config.schemaVersion > s.version) {
                if (config.migration != null) s.migrate(config);
                s.version = config.schemaVersion;
            }
            return s;
        }
    }

    /** Registers a copy of this store under another path and key (Realm.writeEncryptedCopyTo). */
    void copyTo(String otherPath, byte[] otherKey) {
        Store copy = new Store(otherPath, otherKey, version);
        synchronized (this) {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (List<Object> table : tables.values()) {
                for (Object row : table) copy.copyIn(row, false, done);
            }
            for (RealmObjectSchema c : classes.values()) copy.classes.put(c.name, c.copyFor(copy));
        }
        synchronized (STORES) {
            STORES.put(otherPath, copy);
        }
    }

    private void migrate(RealmConfiguration config) {
        begin();
        try {
            config.migration.migrate(new DynamicRealm(this, config), version, config.schemaVersion);
        } catch (RuntimeException | Error e) {
            rollback();
            throw e;
        }
        commit();
    }

    // ---- objects ---------------------------------------------------------------------------------

    synchronized boolean contains(Object row) {
        return rows.contains(row);
    }

    synchronized List<Object> table(String className) {
        List<Object> t = tables.get(className);
        return t == null ? new ArrayList<>() : new ArrayList<>(t);
    }

    synchronized void renameTable(String from, String to) {
        List<Object> t = tables.remove(from);
        if (t != null) tables.put(to, t);
    }

    /** Adds the schema of a model class the first time a typed Realm uses it. */
    synchronized ModelInfo register(Class<?> type) {
        ModelInfo info = ModelInfo.of(type);
        if (!classes.containsKey(info.name)) classes.put(info.name, RealmObjectSchema.of(this, info));
        return info;
    }

    synchronized Object findByPrimaryKey(ModelInfo info, Object value) {
        List<Object> t = tables.get(info.name);
        if (t == null) return null;
        for (Object row : t) {
            if (ModelInfo.same(ModelInfo.get(row, info.primaryKey), value)) return row;
        }
        return null;
    }

    /**
     * Stores a copy of an unmanaged object and of the objects it links to, and returns it; an object already
     * stored here is returned as it is. With update, an object whose primary key is stored already
     * overwrites the stored one's fields; without, that throws.
     */
    synchronized Object copyIn(Object src, boolean update, Map<Object, Object> done) {
        if (src == null || rows.contains(src)) return src;
        Object copied = done.get(src);
        if (copied != null) return copied;
        ModelInfo info = register(src.getClass());
        Object target = null;
        if (info.primaryKey != null) {
            Object pk = ModelInfo.get(src, info.primaryKey);
            target = findByPrimaryKey(info, pk);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + pk + " ('" + info.name + "').");
            }
        }
        if (target == null) {
            target = info.newInstance();
            tables.computeIfAbsent(info.name, k -> new ArrayList<>()).add(target);
            rows.add(target);
            if (target instanceof RealmObject) ((RealmObject) target).realmStore = this;
        }
        done.put(src, target);
        for (Field f : info.fields.values()) {
            Object v = ModelInfo.get(src, f);
            if (v instanceof List) {
                List<Object> elements = new ArrayList<>();
                for (Object e : (List<?>) v) elements.add(ModelInfo.isModel(e) ? copyIn(e, update, done) : e);
                Object existing = ModelInfo.get(target, f);
                RealmList<Object> list = existing instanceof RealmList && existing != v ? (RealmList<Object>) existing : new RealmList<>();
                list.clear();
                list.addAll(elements);
                list.store = this;
                ModelInfo.set(target, f, list);
            } else if (ModelInfo.isModel(v)) {
                ModelInfo.set(target, f, copyIn(v, update, done));
            } else {
                ModelInfo.set(target, f, ModelInfo.detach(v));
            }
        }
        stamp++;
        return target;
    }

    /** Removes objects; links to them become null and lists drop them, as in Realm. */
    synchronized void delete(Collection<?> gone) {
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : gone) if (rows.contains(o)) set.add(o);
        if (set.isEmpty()) return;
        rows.removeAll(set);
        for (List<Object> t : tables.values()) t.removeIf(set::contains);
        for (Object row : rows) {
            for (Field f : ModelInfo.of(row.getClass()).fields.values()) {
                Object v = ModelInfo.get(row, f);
                if (v instanceof List) {
                    ((List<?>) v).removeIf(set::contains);
                } else if (v != null && set.contains(v)) {
                    ModelInfo.set(row, f, null);
                }
            }
        }
        stamp++;
    }

    /** Stored objects reach unmanaged ones through fields set in a transaction: store those as Realm does. */
    private void adoptLinked() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (Object row : new ArrayList<>(rows)) {
            for (Field f : ModelInfo.of(row.getClass()).fields.values()) {
                Object v = ModelInfo.get(row, f);
                if (v instanceof List) {
                    List<Object> list = (List<Object>) v;
                    for (int i = 0; i < list.size(); i++) {
                        Object e = list.get(i);
                        if (ModelInfo.isModel(e) && !rows.contains(e)) list.set(i, copyIn(e, hasKey(e), done));
                    }
                    if (v instanceof RealmList) {
                        ((RealmList<?>) v).store = this;
                    } else {
                        RealmList<Object> managed = new RealmList<>();
                        managed.addAll(list);
                        managed.store = this;
                        ModelInfo.set(row, f, managed);
                    }
                } else if (ModelInfo.isModel(v) && !rows.contains(v)) {
                    ModelInfo.set(row, f, copyIn(v, hasKey(v), done));
                }
            }
        }
    }

    private static boolean hasKey(Object model) {
        return ModelInfo.of(model.getClass()).primaryKey != null;
    }

    // ---- transactions ----------------------------------------------------------------------------

    boolean inTransactionOnThisThread() {
        return writer == Thread.currentThread();
    }

    void checkInTransaction() {
        if (!inTransactionOnThisThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Waits for the writer of another thread, then takes what a rollback would restore. */
    void begin() {
        if (inTransactionOnThisThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        writer = Thread.currentThread();
        synchronized (this) {
            before = new IdentityHashMap<>();
            for (Object row : rows) before.put(row, snapshot(row));
            tablesBefore = new LinkedHashMap<>();
            for (Map.Entry<String, List<Object>> e : tables.entrySet()) tablesBefore.put(e.getKey(), new ArrayList<>(e.getValue()));
            stamp++;
        }
    }

    private static Object[] snapshot(Object row) {
        Collection<Field> fields = ModelInfo.of(row.getClass()).fields.values();
        Object[] s = new Object[fields.size() * 2];
        int i = 0;
        for (Field f : fields) {
            Object v = ModelInfo.get(row, f);
            s[i++] = v;
            s[i++] = ModelInfo.detach(v);
        }
        return s;
    }

    /** Ends the transaction and returns what it changed: per changed object its changed fields, and deletions. */
    Changes commit() {
        Changes changes = new Changes();
        try {
            synchronized (this) {
                adoptLinked();
                for (Object row : rows) {
                    Object[] s = before.get(row);
                    if (s == null) {
                        changes.inserted.add(row);
                        continue;
                    }
                    List<String> changed = new ArrayList<>();
                    int i = 0;
                    for (Field f : ModelInfo.of(row.getClass()).fields.values()) {
                        if (!ModelInfo.unchanged(s[i * 2 + 1], ModelInfo.get(row, f))) changed.add(f.getName());
                        i++;
                    }
                    if (!changed.isEmpty()) changes.changed.put(row, changed.toArray(new String[0]));
                }
                for (Object row : before.keySet()) if (!rows.contains(row)) changes.deleted.add(row);
                before = null;
                tablesBefore = null;
                stamp++;
            }
        } finally {
            writer = null;
            writeLock.unlock();
        }
        return changes;
    }

    /** Ends the transaction putting back the objects and their field values as they were at its start. */
    void rollback() {
        try {
            synchronized (this) {
                for (Map.Entry<Object, Object[]> e : before.entrySet()) {
                    Object row = e.getKey();
                    Object[] s = e.getValue();
                    int i = 0;
                    for (Field f : ModelInfo.of(row.getClass()).fields.values()) {
                        Object original = s[i * 2];
                        Object detached = s[i * 2 + 1];
                        if (original instanceof List) {
                            List<Object> list = (List<Object>) original;
                            list.clear();
                            list.addAll((List<?>) detached);
                            ModelInfo.set(row, f, list);
                        } else {
                            ModelInfo.set(row, f, ModelInfo.detach(detached));
                        }
                        i++;
                    }
                }
                tables.clear();
                tables.putAll(tablesBefore);
                rows.clear();
                rows.addAll(before.keySet());
                before = null;
                tablesBefore = null;
                stamp++;
            }
        } finally {
            writer = null;
            writeLock.unlock();
        }
    }

    // ---- listeners -------------------------------------------------------------------------------

    static final class Changes {
        final Map<Object, String[]> changed = new IdentityHashMap<>();
        final Set<Object> inserted = Collections.newSetFromMap(new IdentityHashMap<>());
        final Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());

        boolean any() {
            return !changed.isEmpty() || !inserted.isEmpty() || !deleted.isEmpty();
        }
    }

    /**
     * One registered listener: what it watches (target), the listener, the Realm instance that registered
     * it (its listeners go when that instance closes) and the thread it is called on.
     */
    abstract static class Listening {
        final Object owner;
        final Object target;
        final Object listener;
        final Thread thread = Thread.currentThread();
        final Handler handler;

        Listening(Object owner, Object target, Object listener) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
            }
            this.owner = owner;
            this.target = target;
            this.listener = listener;
            this.handler = new Handler(looper);
        }

        /** The call to make for these changes, or null when they do not concern the target. */
        abstract Runnable react(Changes changes);
    }

    void listen(Listening l) {
        listeners.add(l);
    }

    void unlisten(Object target, Object listener) {
        listeners.removeIf(l -> l.target == target && (listener == null || l.listener == listener));
    }

    void unlistenOwner(Object owner) {
        listeners.removeIf(l -> l.owner == owner);
    }

    /** Calls the listeners concerned: at once on the committing thread, else through their thread's looper. */
    void notifyListeners(Changes changes) {
        if (!changes.any()) return;
        for (Listening l : listeners) {
            Runnable call = l.react(changes);
            if (call == null) continue;
            if (l.thread == Thread.currentThread()) {
                call.run();
            } else {
                l.handler.post(call);
            }
        }
    }

    /** An identity fingerprint of a list's contents, for telling whether a commit changed it. */
    static boolean changedList(List<?> before, List<?> now, Changes changes) {
        if (before.size() != now.size()) return true;
        for (int i = 0; i < now.size(); i++) {
            Object a = before.get(i);
            Object b = now.get(i);
            if (ModelInfo.isModel(a) || ModelInfo.isModel(b) ? a != b : !ModelInfo.same(a, b)) return true;
            if (b != null && changes.changed.containsKey(b)) return true;
        }
        return false;
    }
}
