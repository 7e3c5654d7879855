/*
 * Part of the in-memory stand-in for Realm (io.realm): what the Realm annotation processor generates per
 * model class, found here by reflection instead: the stored fields (all instance fields up to RealmObject
 * that are not static, transient or @Ignore), the @PrimaryKey field, reading, writing and comparing values.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelInfo {
    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final String name;
    final Map<String, Field> fields = new LinkedHashMap<>();
    final Field primaryKey;

    private ModelInfo(Class<?> type) {
        this.type = type;
        this.name = type.getSimpleName();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Field pk = null;
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                fields.put(f.getName(), f);
                if (f.isAnnotationPresent(PrimaryKey.class)) pk = f;
            }
        }
        this.primaryKey = pk;
    }

    static ModelInfo of(Class<?> type) {
        return CACHE.computeIfAbsent(type, ModelInfo::new);
    }

    static boolean isModel(Object value) {
        return value instanceof RealmModel;
    }

    Field field(String fieldName) {
        Field f = fields.get(fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in class '" + name + "'.");
        }
        return f;
    }

    Object newInstance() {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Class '" + name + "' needs a constructor without arguments.", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an instance of '" + name + "'.", e);
        }
    }

    static Object get(Object obj, Field f) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object obj, Field f, Object value) {
        try {
            f.set(obj, coerce(value, f.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Converts a number to the numeric type of a field (for example an Int key given as a Long). */
    static Object coerce(Object value, Class<?> to) {
        if (!(value instanceof Number)) return value;
        Number n = (Number) value;
        if (to == int.class || to == Integer.class) return n.intValue();
        if (to == long.class || to == Long.class) return n.longValue();
        if (to == short.class || to == Short.class) return n.shortValue();
        if (to == byte.class || to == Byte.class) return n.byteValue();
        if (to == double.class || to == Double.class) return n.doubleValue();
        if (to == float.class || to == Float.class) return n.floatValue();
        return value;
    }

    /** The class a field links to: its own type, or the element type of a list. */
    static Class<?> linkedClass(Field f) {
        if (List.class.isAssignableFrom(f.getType())) {
            Type t = f.getGenericType();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class) return (Class<?>) arg;
            }
            return Object.class;
        }
        return f.getType();
    }

    /** Throws if a (dotted) field path does not name stored fields of this class and the classes it links to. */
    void checkPath(String path) {
        ModelInfo info = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            Field f = info.field(parts[i]);
            if (i < parts.length - 1) {
                Class<?> next = linkedClass(f);
                if (!RealmModel.class.isAssignableFrom(next)) {
                    throw new IllegalArgumentException("Field '" + parts[i] + "' of '" + info.name + "' is not a link.");
                }
                info = of(next);
            }
        }
    }

    /** The values a (dotted) path reaches from a stored object; a list on the way gives one value per element. */
    static List<Object> values(Object row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    next.add(null);
                    continue;
                }
                Object v = get(o, of(o.getClass()).field(parts[i]));
                if (i < parts.length - 1 && v instanceof Collection) {
                    next.addAll((Collection<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    /** The first value a path reaches (the one sorting, distinct and max use), or null. */
    static Object value(Object row, String path) {
        List<Object> v = values(row, path);
        return v.isEmpty() ? null : v.get(0);
    }

    /** Equality as a query sees it: numbers by value whatever their boxed type. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        return a.equals(b);
    }

    /** Order for sorting and range conditions; null comes first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isFloating(x) || isFloating(y)) return Double.compare(x.doubleValue(), y.doubleValue());
            return Long.compare(x.longValue(), y.longValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) return ((Comparable) a).compareTo(b);
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with " + b.getClass().getSimpleName());
    }

    static boolean isFloating(Number n) {
        return n instanceof Double || n instanceof Float;
    }

    /** A value as a key for distinct: numbers of any boxed type with the same value give the same key. */
    static Object key(Object v) {
        if (v instanceof Number) return isFloating((Number) v) ? (Object) ((Number) v).doubleValue() : (Object) ((Number) v).longValue();
        if (v instanceof byte[]) return Arrays.toString((byte[]) v);
        return v;
    }

    /** A copy of a field value that later changes to the original do not reach (lists, dates, byte arrays). */
    static Object detach(Object v) {
        if (v instanceof List) return new ArrayList<>((List<?>) v);
        if (v instanceof Date) return ((Date) v).clone();
        if (v instanceof byte[]) return ((byte[]) v).clone();
        return v;
    }

    /** Whether a stored value equals a value taken with detach; linked objects are compared by identity. */
    static boolean unchanged(Object detached, Object current) {
        if (detached instanceof List && current instanceof List) {
            List<?> a = (List<?>) detached;
            List<?> b = (List<?>) current;
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                Object x = a.get(i);
                Object y = b.get(i);
                if (isModel(x) || isModel(y) ? x != y : !same(x, y)) return false;
            }
            return true;
        }
        if (isModel(detached) || isModel(current)) return detached == current;
        return same(detached, current);
    }
}
