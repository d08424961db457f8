// Stand-in for Realm's RealmQuery (an in-memory object store): filters one class's stored objects.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Conditions are ANDed. As in Realm, or() makes all that its group holds so far one alternative and
 * starts the next, so a, b, or(), c reads (a and b) or c; beginGroup() and endGroup() bracket a
 * group. A field may be a dotted path through links; through a list it matches when any element
 * does.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    /**
     * The open groups, innermost last. A group holds when all conditions of any one of its
     * alternatives do.
     */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String field, String value) {
        // No type check is made here, so a value of another type than the field's just matches
        // nothing, while Realm throws IllegalArgumentException for such a mismatch.
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, v -> same(v, value));
    }

    /**
     * Matches values equal to any of values; an empty or null array matches nothing.
     */
    public RealmQuery<E> in(String field, Long[] values) {
        return add(field, v -> isIn(v, values));
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return add(field, v -> isIn(v, values));
    }

    /**
     * Matches strings containing value; a null value matches nothing.
     */
    public RealmQuery<E> contains(String field, String value, Case casing) {
        final boolean ignoreCase = casing == Case.INSENSITIVE;
        return add(field, v -> v instanceof String && value != null
                && (ignoreCase ? lower((String) v).contains(lower(value)) : ((String) v).contains(value)));
    }

    public RealmQuery<E> or() {
        groups.getLast().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.addLast(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        final List<List<Predicate<Object>>> group = groups.removeLast();
        return add(row -> holds(group, row));
    }

    public RealmResults<E> findAll() {
        // The results are fixed at this call, while Realm's results follow later changes to the
        // store.
        return new RealmResults<>(realm, select(null));
    }

    /**
     * Numbers sort by value, strings naturally, false before true, nulls first; equal values keep
     * storage order. DESCENDING reverses this.
     */
    public RealmResults<E> findAllSorted(String field, Sort order) {
        final Field sortField = Realm.field(clazz, field);
        Comparator<Object> comparator = (a, b) -> compare(Realm.get(sortField, a), Realm.get(sortField, b));
        return new RealmResults<>(realm, select(order == Sort.DESCENDING ? comparator.reversed() : comparator));
    }

    public E findFirst() {
        List<E> rows = select(null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return select(null).size();
    }

    /**
     * The matching stored objects in storage order, or sorted by order if given.
     */
    private List<E> select(Comparator<Object> order) {
        List<E> rows = new ArrayList<>();
        realm.store.lock.lock();
        try {
            for (RealmObject row : realm.store.table(clazz).values()) {
                if (matches(row)) {
                    rows.add(clazz.cast(row));
                }
            }
            if (order != null) {
                Collections.sort(rows, order);
            }
        } finally {
            realm.store.lock.unlock();
        }
        return rows;
    }

    private boolean matches(Object row) {
        return holds(groups.getFirst(), row);
    }

    private static boolean holds(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> alternative : group) {
            boolean all = true;
            for (Predicate<Object> condition : alternative) {
                if (!condition.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a condition testing the value at fieldPath. Unknown fields throw IllegalArgumentException.
     */
    private RealmQuery<E> add(String fieldPath, Predicate<Object> test) {
        String[] names = fieldPath.split("\\.", -1);
        final Field[] path = new Field[names.length];
        Class<?> owner = clazz;
        for (int i = 0; i < names.length; i++) {
            if (owner == null) {
                throw new IllegalArgumentException("'" + names[i - 1] + "' in '" + fieldPath + "' is not a link.");
            }
            path[i] = Realm.field(owner, names[i]);
            owner = linkedClass(path[i]);
        }
        return add(row -> matches(row, path, 0, test));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.getLast();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /**
     * Whether the value at path[i..] of object passes test, for any element of a list on the way.
     */
    private static boolean matches(Object object, Field[] path, int i, Predicate<Object> test) {
        if (i == path.length) {
            return test.test(object);
        }
        if (object == null) {
            return false;
        }
        Object value = Realm.get(path[i], object);
        if (value instanceof List && i + 1 < path.length) {
            for (Object element : (List<?>) value) {
                if (matches(element, path, i + 1, test)) {
                    return true;
                }
            }
            return false;
        }
        return matches(value, path, i + 1, test);
    }

    /**
     * The class a RealmObject or RealmList field links to, or null for other fields.
     */
    private static Class<?> linkedClass(Field field) {
        if (RealmObject.class.isAssignableFrom(field.getType())) {
            return field.getType();
        }
        Type type = field.getGenericType();
        if (RealmList.class.isAssignableFrom(field.getType()) && type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            return element instanceof Class ? (Class<?>) element : null;
        }
        return null;
    }

    private static boolean isIn(Object value, Object[] values) {
        if (values != null) {
            for (Object candidate : values) {
                if (same(value, candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Equality where numbers compare by value whatever their boxed type.
     */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return whole ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
