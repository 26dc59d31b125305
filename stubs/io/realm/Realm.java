// Stand-in for Realm Java's io.realm.Realm: the served Realm runs only on Android's native library.
// This one keeps the objects in memory, per model class, for the life of the process.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    /** Stored objects by model class, in insertion order; also the lock of every read and write. */
    static final Map<Class<?>, List<RealmObject>> sTables = new HashMap<>();

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** The stored objects of the class; call it holding the sTables lock. */
    static List<RealmObject> table(Class<?> modelClass) {
        return sTables.computeIfAbsent(modelClass, c -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(modelClass);
    }

    /** Runs the transaction on this thread; transactions run one at a time. */
    public void executeTransaction(Transaction transaction) {
        synchronized (sTables) {
            transaction.execute(this);
        }
    }

    /** Runs the transaction on a background thread, then onSuccess on the main thread. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        new Thread(() -> {
            executeTransaction(transaction);
            new Handler(Looper.getMainLooper()).post(onSuccess::onSuccess);
        }, "realm-transaction").start();
    }

    /** Stores the object (this in-process store keeps the instance itself) and returns it. */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (sTables) {
            table(object.getClass()).add(object);
        }
        return object;
    }
}
