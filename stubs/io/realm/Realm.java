// Stand-in for Realm (io.realm.Realm), whose storage engine is native and cannot load on the JVM.
// One in-memory object store per default configuration: a table per model class, keyed by the
// @PrimaryKey field. Stored ("managed") objects are the ones queries return, so setters change the
// stored data; copyFromRealm hands out deep copies. Every commit saves the whole store with Java
// serialization to <filesDir>/<configured name>, and the store is read back on first use.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.UnaryOperator;

public class Realm implements Closeable {
    private static File dir;
    private static RealmConfiguration config;
    // class name -> primary key -> stored object; null until loaded from the configured file
    private static HashMap<String, LinkedHashMap<String, RealmModel>> tables;
    // bumped by every commit; RealmResults run their query again when it changes
    private static long version;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static synchronized void init(Context context) {
        dir = context.getFilesDir();
        tables = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        config = configuration;
        tables = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (dir == null) throw new IllegalStateException("Call Realm.init(Context) first");
        if (tables == null) load();
        return new Realm();
    }

    /** Writes go straight to the store; commitTransaction publishes them and saves the file. */
    public void beginTransaction() {
    }

    /**
     * Commits without a matching beginTransaction succeed here; Realm throws
     * IllegalStateException.
     */
    public void commitTransaction() {
        synchronized (Realm.class) {
            if (tables == null) load();
            version++;
            save();
        }
    }

    /**
     * If execute throws, nothing is rolled back: changes already upserted stay in memory and the
     * next commit saves them, whereas Realm cancels the transaction.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type);
    }

    /**
     * Works outside a transaction too; Realm throws IllegalStateException when no write
     * transaction is open.
     */
    public void insertOrUpdate(RealmModel object) {
        synchronized (Realm.class) {
            upsert(object);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (Realm.class) {
            return (E) detach(object);
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        ArrayList<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    @Override
    public void close() {
    }

    static synchronized long version() {
        return version;
    }

    static synchronized LinkedHashMap<String, RealmModel> table(Class<?> type) {
        if (tables == null) load();
        return tables.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>());
    }

    static synchronized void delete(RealmModel object) {
        // An object that is not the stored one is left in place without error; Realm throws when
        // deleting an unmanaged object.
        table(object.getClass()).remove(key(object), object);
    }

    /** Value of a field or of a dotted path through linked objects ("fromLanguage.key"). */
    static Object value(Object object, String path) {
        try {
            for (String name : path.split("\\.")) {
                if (object == null) return null;
                object = field(object.getClass(), name).get(object);
            }
            return object;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + type.getName());
    }

    private static String key(RealmModel object) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) return String.valueOf(value(object, f.getName()));
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
    }

    /** Stores the object (and the models it links) by primary key, updating an existing one in place. */
    private static RealmModel upsert(RealmModel object) {
        LinkedHashMap<String, RealmModel> table = table(object.getClass());
        String key = key(object);
        RealmModel stored = table.get(key);
        if (stored == object) return object;
        if (stored == null) {
            stored = newInstance(object);
            table.put(key, stored);
        }
        copyFields(object, stored, Realm::upsert);
        return stored;
    }

    private static RealmModel detach(RealmModel object) {
        RealmModel copy = newInstance(object);
        copyFields(object, copy, Realm::detach);
        return copy;
    }

    private static RealmModel newInstance(RealmModel object) {
        try {
            return object.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the persisted fields; linked models and RealmList elements go through {@code link}. */
    private static void copyFields(Object from, Object to, UnaryOperator<RealmModel> link) {
        try {
            for (Class<?> c = from.getClass(); c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    Object v = f.get(from);
                    if (v instanceof RealmModel) {
                        v = link.apply((RealmModel) v);
                    } else if (v instanceof RealmList) {
                        RealmList<Object> list = new RealmList<>();
                        for (Object e : (RealmList<?>) v) list.add(e instanceof RealmModel ? link.apply((RealmModel) e) : e);
                        v = list;
                    } else if (v instanceof Date) {
                        v = new Date(((Date) v).getTime());
                    }
                    f.set(to, v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File file() {
        if (config == null) config = new RealmConfiguration.Builder().build();
        return new File(dir, config.name);
    }

    @SuppressWarnings("unchecked")
    private static void load() {
        File file = file();
        tables = new HashMap<>();
        long stored = config.schemaVersion;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                stored = in.readLong();
                tables = (HashMap<String, LinkedHashMap<String, RealmModel>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        version++;
        // Without a migration, an older stored version loads as is, and a newer one always does;
        // Realm throws RealmMigrationNeededException and IllegalArgumentException respectively.
        if (stored < config.schemaVersion && config.migration != null) {
            config.migration.migrate(new Realm(), stored, config.schemaVersion);
            save();
        }
    }

    private static void save() {
        File file = file();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(config.schemaVersion);
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
