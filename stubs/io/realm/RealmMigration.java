/*
 * Stand-in for Realm's io.realm.RealmMigration: run by the in-memory Realm replacement when a Realm is
 * opened with a higher schema version than the stored one.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
