// Stand-in for Realm (io.realm.Realm): written from this app's calls; keeps the objects (Serializable
// models) in memory and, on each commit, in a file in the app's files dir.
package io.realm;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Realm implements Closeable {
    private static File file;
    private static Realm defaultInstance;
    private final HashMap<String, ArrayList<Object>> tables;

    private Realm(HashMap<String, ArrayList<Object>> tables) {
        this.tables = tables;
    }

    public static synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
        defaultInstance = null;
    }

    @SuppressWarnings("unchecked")
    public static synchronized Realm getDefaultInstance() {
        if (file == null) throw new IllegalStateException("Call Realm.init(Context) first");
        // Realm confines each instance to its own thread; this stub hands every thread the same
        // instance.
        if (defaultInstance == null) {
            HashMap<String, ArrayList<Object>> tables = new HashMap<>();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    tables = (HashMap<String, ArrayList<Object>>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
            defaultInstance = new Realm(tables);
        }
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(table(clazz));
    }

    /**
     * Realm opens a write transaction here and throws on a nested one; this stub does nothing, so
     * writes made outside a transaction go unchecked.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        synchronized (Realm.class) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(tables);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Runs the transaction and writes the file; after an exception nothing is written. */
    public void executeTransaction(Transaction transaction) {
        // Realm cancels the transaction when it throws, undoing its changes; here changes already
        // made stay in memory, and the next commit writes them.
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /** Stores a copy of the object; an object already stored stays as it is. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        List<Object> rows = table(object.getClass());
        for (Object row : rows) if (row == object) return object;
        E copy = (E) copy(object);
        rows.add(copy);
        return copy;
    }

    /** Nothing to release: the objects stay in memory and in the file written at each commit. */
    @Override
    public void close() {
    }

    public void delete(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
    }

    private List<Object> table(Class<?> clazz) {
        ArrayList<Object> rows = tables.get(clazz.getName());
        if (rows == null) tables.put(clazz.getName(), rows = new ArrayList<>());
        return rows;
    }

    private static Object copy(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(object.getClass().getName() + " cannot be stored", e);
        }
    }
}
