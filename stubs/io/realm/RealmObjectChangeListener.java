/*
 * Stand-in for Realm's io.realm.RealmObjectChangeListener: called with the object and what changed in it
 * after a commit of the in-memory Realm replacement.
 */
package io.realm;

public interface RealmObjectChangeListener<T> {
    void onChange(T t, ObjectChangeSet changeSet);
}
