// Stand-in for Realm's io.realm.RealmResults: a live list that runs its query again after each commit.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long seen = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        long now = Realm.version();
        if (seen != now) {
            rows = query.evaluate();
            seen = now;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates a snapshot, so deleting while iterating skips nothing. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /**
     * Runs outside a transaction too; the library throws IllegalStateException there.
     */
    public boolean deleteAllFromRealm() {
        for (E e : new ArrayList<>(rows())) {
            Realm.delete(e);
        }
        return true;
    }
}
