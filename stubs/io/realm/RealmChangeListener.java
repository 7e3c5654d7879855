/*
 * Stand-in for Realm's io.realm.RealmChangeListener: called by the in-memory Realm replacement after a
 * commit that changed what it watches (a Realm, RealmResults, RealmList or RealmObject).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
