// Stand-in for Realm's io.realm.RealmQuery: written from this app's calls.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<Object> rows;

    RealmQuery(List<Object> rows) {
        this.rows = rows;
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        return rows.isEmpty() ? null : (E) rows.get(0);
    }
}
