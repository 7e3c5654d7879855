/*
 * Stand-in for Realm's io.realm.RealmQuery, part of the in-memory Realm replacement: conditions on the
 * stored objects of one class by field name (dotted paths follow links; through a list any element may
 * match), combined with AND, or(), groups and not(); then sort, distinct and limit in the order given.
 * findAll gives live RealmResults of the query as it stands then.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E> {
    private final Object owner;
    private final Store store;
    private final String className;
    private final ModelInfo info;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<Object>>> descriptors = new ArrayList<>();
    private boolean negateNext;

    /** For a typed Realm: info is the model class. For a DynamicRealm: info is null. */
    RealmQuery(Object owner, Store store, String className, ModelInfo info) {
        this.owner = owner;
        this.store = store;
        this.className = className;
        this.info = info;
        groups.push(new Group(false));
    }

    /** Conditions joined by AND within a clause; clauses joined by OR. */
    private static final class Group implements Predicate<Object> {
        final boolean negated;
        final List<List<Predicate<Object>>> clauses = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            clauses.add(new ArrayList<>());
        }

        Group copy() {
            Group g = new Group(negated);
            g.clauses.clear();
            for (List<Predicate<Object>> clause : clauses) {
                List<Predicate<Object>> c = new ArrayList<>();
                for (Predicate<Object> p : clause) c.add(p instanceof Group ? ((Group) p).copy() : p);
                g.clauses.add(c);
            }
            return g;
        }

        @Override
        public boolean test(Object row) {
            boolean result = false;
            for (List<Predicate<Object>> clause : clauses) {
                boolean all = true;
                for (Predicate<Object> p : clause) {
                    if (!p.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    result = true;
                    break;
                }
            }
            return negated != result;
        }
    }

    private String checked(String fieldName) {
        // On a DynamicRealm query no path is checked, so an unknown field name does not throw
        // here, unlike Realm, which throws IllegalArgumentException.
        if (info != null) info.checkPath(fieldName);
        return fieldName;
    }

    private RealmQuery<E> add(Predicate<Object> p) {
        if (negateNext) {
            p = p.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> clauses = groups.peek().clauses;
        clauses.get(clauses.size() - 1).add(p);
        return this;
    }

    /** A condition met when any value the path reaches passes the test. */
    private RealmQuery<E> any(String fieldName, Predicate<Object> test) {
        String path = checked(fieldName);
        return add(row -> {
            for (Object v : ModelInfo.values(row, path)) if (test.test(v)) return true;
            return false;
        });
    }

    private static boolean empty(Object v) {
        if (v instanceof String) return ((String) v).isEmpty();
        if (v instanceof Collection) return ((Collection<?>) v).isEmpty();
        if (v instanceof byte[]) return ((byte[]) v).length == 0;
        return false;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return any(fieldName, v -> ModelInfo.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return any(fieldName, v -> !ModelInfo.same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        // A null or empty array gives a condition that no value passes; Realm throws
        // IllegalArgumentException for either.
        Object[] options = values == null ? new Object[0] : values.clone();
        return any(fieldName, v -> {
            for (Object o : options) if (ModelInfo.same(v, o)) return true;
            return false;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return any(fieldName, v -> v == null);
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        // A value that is not a String, collection or byte array never counts as empty here, while
        // Realm throws IllegalArgumentException for a field of such a type.
        return any(fieldName, v -> v != null && empty(v));
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return any(fieldName, v -> v != null && !empty(v));
    }

    public RealmQuery<E> lessThan(String fieldName, Object value) {
        return any(fieldName, v -> v != null && ModelInfo.compare(v, value) < 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Object value) {
        return any(fieldName, v -> v != null && ModelInfo.compare(v, value) >= 0);
    }

    public RealmQuery<E> between(String fieldName, Object from, Object to) {
        return any(fieldName, v -> v != null && ModelInfo.compare(v, from) >= 0 && ModelInfo.compare(v, to) <= 0);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("endGroup() without a matching beginGroup().");
        Group g = groups.pop();
        List<List<Predicate<Object>>> clauses = groups.peek().clauses;
        clauses.get(clauses.size() - 1).add(g);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().clauses.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            String path = checked(fieldNames[i]);
            Comparator<Object> c = (a, b) -> ModelInfo.compare(ModelInfo.value(a, path), ModelInfo.value(b, path));
            if (sortOrders[i] == Sort.DESCENDING) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        Comparator<Object> byFields = order;
        descriptors.add(rows -> {
            rows.sort(byFields);
            return rows;
        });
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        String path = checked(fieldName);
        descriptors.add(rows -> {
            Set<Object> seen = new HashSet<>();
            List<Object> kept = new ArrayList<>();
            for (Object row : rows) {
                if (seen.add(ModelInfo.key(ModelInfo.value(row, path)))) kept.add(row);
            }
            return kept;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        descriptors.add(rows -> rows.size() <= limit ? rows : new ArrayList<>(rows.subList(0, (int) limit)));
        return this;
    }

    private List<Object> matching(Group root) {
        List<Object> rows = store.table(className);
        rows.removeIf(row -> !root.test(row));
        return rows;
    }

    private Group root() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup().");
        return groups.peek();
    }

    public long count() {
        return matching(root()).size();
    }

    public RealmResults<E> findAll() {
        Group root = root().copy();
        List<UnaryOperator<List<Object>>> sorting = new ArrayList<>(descriptors);
        return new RealmResults<>(owner, store, () -> {
            List<Object> rows = matching(root);
            for (UnaryOperator<List<Object>> d : sorting) rows = d.apply(rows);
            return rows;
        }, info == null);
    }

    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public Number max(String fieldName) {
        return RealmResults.max(matching(root()), checked(fieldName));
    }
}
