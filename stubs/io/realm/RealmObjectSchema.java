/*
 * Stand-in for Realm's io.realm.RealmObjectSchema, part of the in-memory Realm replacement: one class of a
 * store's schema (its fields with their types, indexes and primary key), with the steps migrations call.
 * transform visits the stored objects of the class.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Store store;
    String name;
    /** Field name to its type: a class name, "link:Class" or "list:Class". */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Set<String> indexed = new HashSet<>();
    private String primaryKey;

    RealmObjectSchema(Store store, String name) {
        this.store = store;
        this.name = name;
    }

    /** The schema of a model class as a typed Realm first uses it. */
    static RealmObjectSchema of(Store store, ModelInfo info) {
        RealmObjectSchema s = new RealmObjectSchema(store, info.name);
        for (Field f : info.fields.values()) {
            Class<?> linked = ModelInfo.linkedClass(f);
            if (java.util.List.class.isAssignableFrom(f.getType())) {
                s.fields.put(f.getName(), "list:" + linked.getSimpleName());
            } else if (RealmModel.class.isAssignableFrom(linked)) {
                s.fields.put(f.getName(), "link:" + linked.getSimpleName());
            } else {
                s.fields.put(f.getName(), f.getType().getSimpleName());
            }
        }
        if (info.primaryKey != null) {
            s.primaryKey = info.primaryKey.getName();
            s.indexed.add(s.primaryKey);
        }
        return s;
    }

    RealmObjectSchema copyFor(Store other) {
        RealmObjectSchema s = new RealmObjectSchema(other, name);
        s.fields.putAll(fields);
        s.indexed.addAll(indexed);
        s.primaryKey = primaryKey;
        return s;
    }

    private void checkExists(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + name + "': " + fieldName);
        }
    }

    private RealmObjectSchema add(String fieldName, String type) {
        synchronized (store) {
            if (fields.containsKey(fieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + name + "': " + fieldName);
            }
            fields.put(fieldName, type);
            return this;
        }
    }

    /**
     * Any class is recorded by its simple name, and the field name is not checked either; Realm
     * throws IllegalArgumentException for a field type it does not support and for an empty field
     * name.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return add(fieldName, fieldType.getSimpleName());
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, "link:" + objectSchema.name);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, "list:" + objectSchema.name);
    }

    /**
     * The element class is not checked here; Realm throws IllegalArgumentException when it is not
     * a supported primitive type.
     */
    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return add(fieldName, "list:" + primitiveType.getSimpleName());
    }

    public RealmObjectSchema removeField(String fieldName) {
        synchronized (store) {
            checkExists(fieldName);
            fields.remove(fieldName);
            indexed.remove(fieldName);
            if (fieldName.equals(primaryKey)) primaryKey = null;
            return this;
        }
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        synchronized (store) {
            checkExists(currentFieldName);
            if (fields.containsKey(newFieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + name + "': " + newFieldName);
            }
            Map<String, String> renamed = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                renamed.put(e.getKey().equals(currentFieldName) ? newFieldName : e.getKey(), e.getValue());
            }
            fields.clear();
            fields.putAll(renamed);
            if (indexed.remove(currentFieldName)) indexed.add(newFieldName);
            if (currentFieldName.equals(primaryKey)) primaryKey = newFieldName;
            return this;
        }
    }

    public boolean hasField(String fieldName) {
        synchronized (store) {
            return fields.containsKey(fieldName);
        }
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        synchronized (store) {
            checkExists(fieldName);
            if (primaryKey != null) {
                throw new IllegalStateException("A primary key is already defined on '" + name + "'.");
            }
            primaryKey = fieldName;
            indexed.add(fieldName);
            return this;
        }
    }

    public RealmObjectSchema removePrimaryKey() {
        synchronized (store) {
            if (primaryKey == null) throw new IllegalStateException("'" + name + "' has no primary key defined.");
            indexed.remove(primaryKey);
            primaryKey = null;
            return this;
        }
    }

    public boolean hasPrimaryKey() {
        synchronized (store) {
            return primaryKey != null;
        }
    }

    public RealmObjectSchema addIndex(String fieldName) {
        synchronized (store) {
            checkExists(fieldName);
            if (!indexed.add(fieldName)) {
                throw new IllegalStateException("Field is already indexed: " + fieldName);
            }
            return this;
        }
    }

    public boolean hasIndex(String fieldName) {
        synchronized (store) {
            checkExists(fieldName);
            return indexed.contains(fieldName);
        }
    }

    public RealmObjectSchema transform(Function function) {
        for (Object row : store.table(name)) function.apply(new DynamicRealmObject(store, row));
        return this;
    }
}
