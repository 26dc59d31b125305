// Stand-in for Realm Java's io.realm.RealmResults: the served Realm runs only on Android's native
// library. A live, read-only list over the in-memory store: every access re-runs its query.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> mQuery;

    RealmResults(RealmQuery<E> query) {
        mQuery = query;
    }

    @Override
    public E get(int index) {
        return mQuery.select().get(index);
    }

    @Override
    public int size() {
        return mQuery.select().size();
    }

    /** Deletes the objects these results hold; true if there were any. */
    public boolean deleteAllFromRealm() {
        return mQuery.deleteAll();
    }
}
