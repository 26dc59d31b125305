// Stand-in for Realm Java's io.realm.RealmQuery: the served Realm runs only on Android's native
// library. Conditions compare the model's declared fields, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> mModelClass;
    private final List<String> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Class<E> modelClass) {
        mModelClass = modelClass;
    }

    /** Keeps the objects whose field holds exactly this value (case-sensitive). */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        mFields.add(fieldName);
        mValues.add(value);
        return this;
    }

    /** Live results: they re-run this query on each access, so they follow later writes. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** The matching objects now, in insertion order. */
    List<E> select() {
        List<E> result = new ArrayList<>();
        synchronized (Realm.sTables) {
            for (RealmObject object : Realm.table(mModelClass)) {
                if (matches(object)) {
                    result.add(mModelClass.cast(object));
                }
            }
        }
        return result;
    }

    /** Removes the matching objects from the store; true if there were any. */
    boolean deleteAll() {
        synchronized (Realm.sTables) {
            return Realm.table(mModelClass).removeIf(this::matches);
        }
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < mFields.size(); i++) {
            if (!Objects.equals(fieldValue(object, mFields.get(i)), mValues.get(i))) {
                return false;
            }
        }
        return true;
    }

    private Object fieldValue(RealmObject object, String fieldName) {
        try {
            Field field = mModelClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name '" + fieldName + "' in " + mModelClass.getSimpleName(), e);
        }
    }
}
