/*
 * Stand-in for Realm's io.realm.DynamicRealmObject, part of the in-memory Realm replacement: a stored object
 * read and written by field name, as DynamicRealm queries and RealmObjectSchema.transform hand them out.
 */
package io.realm;

import java.util.Collections;

public class DynamicRealmObject implements RealmModel {
    private final Store store;
    final Object row;

    DynamicRealmObject(Store store, Object row) {
        this.store = store;
        this.row = row;
    }

    private Object get(String fieldName) {
        return ModelInfo.get(row, ModelInfo.of(row.getClass()).field(fieldName));
    }

    private void set(String fieldName, Object value) {
        store.checkInTransaction();
        ModelInfo.set(row, ModelInfo.of(row.getClass()).field(fieldName), value);
    }

    public String getString(String fieldName) {
        return (String) get(fieldName);
    }

    public int getInt(String fieldName) {
        Object v = get(fieldName);
        if (v == null) throw new IllegalStateException("Field '" + fieldName + "' is null.");
        return ((Number) v).intValue();
    }

    public DynamicRealmObject getObject(String fieldName) {
        Object v = get(fieldName);
        return v == null ? null : new DynamicRealmObject(store, v);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }

    public void deleteFromRealm() {
        store.checkInTransaction();
        if (!store.contains(row)) throw new IllegalStateException("Object is no longer valid to operate on.");
        store.delete(Collections.singletonList(row));
    }
}
