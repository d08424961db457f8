// Stand-in for Realm's Realm (an in-memory object store): one store per files dir, kept in memory only.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    /**
     * The stored objects of one files dir. Each class has a table in storage order, keyed by
     * primary key (or by a fresh key for classes without one). Only touched while holding lock.
     */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();

        Map<Object, RealmObject> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
        }
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static Store defaultStore;

    final Store store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Makes the store of the context's files dir the default one. A files dir seen for the first
     * time starts empty.
     */
    public static void init(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        synchronized (STORES) {
            defaultStore = STORES.computeIfAbsent(path, p -> new Store());
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (STORES) {
            if (defaultStore == null) {
                throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
            }
            // Each call gives a new instance with its own closed and transaction flags, while
            // Realm hands back one reference-counted instance per thread.
            return new Realm(defaultStore);
        }
    }

    /**
     * Marks this instance closed. An open write transaction of it ends, keeping what it wrote.
     */
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            store.lock.unlock();
        }
        closed = true;
    }

    /**
     * Blocks until no other thread is in a transaction or reading this store.
     */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("This Realm is already in a write transaction.");
        }
        // Queries and copyFromRealm on other threads also wait on this lock until commit, while in
        // Realm readers never wait for a writer.
        store.lock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("This Realm is not in a write transaction.");
        }
        inTransaction = false;
        store.lock.unlock();
    }

    /**
     * Stores a copy of object, with its linked objects stored the same way. A stored object of the
     * same class with an equal primary key is updated in place. Returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        @SuppressWarnings("unchecked")
        E stored = (E) copy(object, new IdentityHashMap<Object, Object>(), true);
        return stored;
    }

    /**
     * Returns a detached deep copy of object, or null for null.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Null and unmanaged objects are simply copied here, while Realm throws
        // IllegalArgumentException for them.
        List<E> copies = copyFromRealm(Collections.singletonList(object));
        return copies.get(0);
    }

    /**
     * Returns detached deep copies of objects, in the same order; null elements stay null.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        store.lock.lock();
        try {
            for (E object : objects) {
                @SuppressWarnings("unchecked")
                E copy = (E) copy(object, copies, false);
                result.add(copy);
            }
        } finally {
            store.lock.unlock();
        }
        return result;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Removes the given stored objects from their tables, inside a write transaction.
     */
    void delete(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        final Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        doomed.addAll(objects);
        for (Map<Object, RealmObject> table : store.tables.values()) {
            table.values().removeIf(doomed::contains);
        }
    }

    /**
     * Copies RealmObjects and RealmLists deeply and returns other values as they are. With toStore,
     * objects are found by primary key or appended in this store's tables; otherwise they are new
     * detached instances. copies maps each source object to its copy, so shared objects stay shared.
     */
    private Object copy(Object value, Map<Object, Object> copies, boolean toStore) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copy(element, copies, toStore));
            }
            return list;
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        Object copy = copies.get(value);
        if (copy != null) {
            return copy;
        }
        Class<?> clazz = value.getClass();
        if (toStore) {
            Map<Object, RealmObject> table = store.table(clazz);
            Field primaryKey = primaryKey(clazz);
            // Realm's copyToRealmOrUpdate throws IllegalArgumentException for a class without a
            // primary key; here such an object is appended under a fresh key on every call.
            Object key = primaryKey == null ? new Object() : get(primaryKey, value);
            copy = primaryKey == null ? null : table.get(key);
            if (copy == null) {
                copy = newInstance(clazz);
                table.put(key, (RealmObject) copy);
            }
        } else {
            copy = newInstance(clazz);
        }
        copies.put(value, copy);
        for (Field field : fields(clazz)) {
            set(field, copy, copy(get(field, value), copies, toStore));
        }
        return copy;
    }

    private void checkOpen() {
        // Only closing is checked here; Realm also throws IllegalStateException when an instance
        // is used from a thread other than the one that opened it.
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        if (!store.lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * The stored fields of clazz: all but static, transient and @Ignore ones.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isSynthetic() && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    /**
     * The stored field of clazz with that name; IllegalArgumentException if there is none.
     */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + clazz.getSimpleName() + ".");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName() + " needs a public no-arg constructor.", e);
        }
    }
}
