/*
 * Stand-in for Realm's io.realm.RealmSchema, part of the in-memory Realm replacement: the classes of one
 * store by name, as migrations read and change them (get, create, contains, rename).
 */
package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        synchronized (store) {
            return store.classes.get(className);
        }
    }

    public boolean contains(String className) {
        synchronized (store) {
            return store.classes.containsKey(className);
        }
    }

    /**
     * Any name is taken here; Realm throws IllegalArgumentException for a null or empty class
     * name.
     */
    public RealmObjectSchema create(String className) {
        synchronized (store) {
            if (store.classes.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            RealmObjectSchema c = new RealmObjectSchema(store, className);
            store.classes.put(className, c);
            return c;
        }
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        synchronized (store) {
            RealmObjectSchema c = store.classes.get(oldClassName);
            if (c == null) throw new IllegalArgumentException("Class does not exist: " + oldClassName);
            if (store.classes.containsKey(newClassName)) {
                throw new IllegalArgumentException("Class already exists: " + newClassName);
            }
            store.classes.remove(oldClassName);
            c.name = newClassName;
            store.classes.put(newClassName, c);
            store.renameTable(oldClassName, newClassName);
            return c;
        }
    }
}
