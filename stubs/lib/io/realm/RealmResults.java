// Stand-in for Realm's RealmResults (an in-memory object store): a snapshot list of stored objects.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        // Fixed when made, unlike Realm's results, which follow later store changes.
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Removes these objects from the store (inside a write transaction) and empties this list.
     * Returns whether there was anything to remove.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        realm.delete(rows);
        rows.clear();
        return any;
    }
}
