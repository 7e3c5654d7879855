/*
 * Stand-in for Realm's io.realm.RealmModel: the marker of a class the in-memory Realm replacement stores.
 */
package io.realm;

public interface RealmModel {
}
