// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found, as a list (a
// snapshot, not live).
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    private final transient Realm realm;

    RealmResults(Realm realm, Collection<E> rows) {
        super(rows);
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        for (E row : this)
            realm.remove(row);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
