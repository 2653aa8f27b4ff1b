// Stand-in for Realm Java's io.realm.Realm: an in-memory object store per configuration name,
// kept for the life of the process. Managed objects are the stored instances themselves.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each store is a set of plain per-class lists of stored instances, found by configuration name in
 * a static map; store copies unmanaged objects in, updating the row with the same primary key.
 * Since stored rows are those very instances, their setters change stored data with no
 * transaction, unlike Realm Java, which throws outside one.
 */
public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();

    private final RealmConfiguration configuration;
    private final Store store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private static class Store {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        boolean inTransaction;
    }

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Nothing to load: stores live in memory.
     */
    public static void init(Context context) {
    }

    /**
     * Each call gives a new Realm over the name's shared store, with no per-thread caching or
     * reference count, so all threads and instances share one store and one transaction flag.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.getName());
        if (store == null) {
            store = new Store();
            STORES.put(configuration.getName(), store);
        }
        return new Realm(configuration, store);
    }

    public String getPath() {
        return configuration.getName();
    }

    /**
     * The stored data stays for the process; there is nothing to release.
     */
    public void close() {
    }

    public void beginTransaction() {
        if (store.inTransaction)
            throw new IllegalStateException("Nested transactions are not allowed.");
        store.inTransaction = true;
    }

    /**
     * Writes apply at once, so committing only ends the transaction.
     */
    public void commitTransaction() {
        // Ends the transaction even when none was open, unlike Realm Java, which throws.
        store.inTransaction = false;
    }

    /**
     * There is no rollback: writes made before an exception stay.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        // Queries a snapshot copy of the table, so results do not follow later writes, unlike
        // Realm Java's live results.
        return new RealmQuery<>(this, new ArrayList<>((List<E>) (List<?>) table(clazz)));
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        return (E) store(object, false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return (E) store(object, true);
    }

    public void insertOrUpdate(RealmModel object) {
        store(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects)
            store(object, true);
    }

    /**
     * A deep copy that is not stored; later changes to it are not saved.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        // Copies unmanaged objects too, unlike Realm Java, which throws for them; list fields are
        // shared with the source, not copied.
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            write(field, copy, value instanceof RealmModel ? copyFromRealm((RealmModel) value) : value);
        }
        return copy;
    }

    public void deleteAll() {
        checkInTransaction();
        store.tables.clear();
    }

    /**
     * Stores a copy of an object not held here (linked objects too) and returns the stored one.
     * With a primary key an existing row is updated in place, or refused when !update.
     */
    private Object store(Object object, boolean update) {
        checkInTransaction();
        if (object == null || isStored(object))
            return object;
        Class<?> clazz = object.getClass();
        List<Object> table = table(clazz);
        Field key = primaryKey(clazz);
        Object target = null;
        if (key != null) {
            for (Object row : table)
                if (Objects.equals(read(key, row), read(key, object)))
                    target = row;
            if (target != null && !update)
                throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
        }
        boolean added = target == null;
        if (added)
            target = newInstance(clazz);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            write(field, target, value instanceof RealmModel ? store(value, update) : value);
        }
        if (added) {
            table.add(target);
            if (target instanceof RealmObject)
                ((RealmObject) target).realm = this;
        }
        return target;
    }

    void remove(Object object) {
        checkInTransaction();
        List<Object> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++)
            if (table.get(i) == object)
                table.remove(i);
        if (object instanceof RealmObject)
            ((RealmObject) object).realm = null;
    }

    private boolean isStored(Object object) {
        for (Object row : table(object.getClass()))
            if (row == object)
                return true;
        return false;
    }

    private List<Object> table(Class<?> clazz) {
        if (!configuration.getSchema().isEmpty() && !configuration.getSchema().contains(clazz))
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        List<Object> table = store.tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            store.tables.put(clazz, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (!store.inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    /**
     * Value of a field or of a path through linked objects such as "userInfo.turn"; null when a
     * link on the way is null.
     */
    static Object value(Object object, String fieldPath) {
        for (String name : fieldPath.split("\\.")) {
            if (object == null)
                return null;
            Field found = null;
            for (Field field : fields(object.getClass()))
                if (field.getName().equals(name))
                    found = field;
            if (found == null)
                throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getSimpleName());
            object = read(found, object);
        }
        return object;
    }

    /**
     * The persisted fields: not static, transient or @Ignore.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != Object.class && c != RealmObject.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class))
                    continue;
                field.setAccessible(true);
                fields.add(field);
            }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz))
            if (field.isAnnotationPresent(PrimaryKey.class))
                return field;
        return null;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
