// Stand-in for Realm Java's io.realm.RealmQuery: filters and sorts a snapshot of the stored
// objects of one class by field values read with reflection.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmQuery(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return filter(fieldName, value, false);
    }

    /**
     * Field names may be paths through links, such as "userInfo.turn". Nulls sort first in
     * ascending order; ties keep the stored order.
     */
    public RealmQuery<E> sort(final String[] fieldNames, final Sort[] sortOrders) {
        Collections.sort(rows, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                for (int i = 0; i < fieldNames.length; i++) {
                    Comparable<Object> x = (Comparable<Object>) Realm.value(a, fieldNames[i]);
                    Object y = Realm.value(b, fieldNames[i]);
                    int result = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    if (result != 0)
                        return sortOrders[i] == Sort.DESCENDING ? -result : result;
                }
                return 0;
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Object value, boolean equal) {
        for (Iterator<E> it = rows.iterator(); it.hasNext(); )
            if (same(Realm.value(it.next(), fieldName), value) != equal)
                it.remove();
        return this;
    }

    /**
     * Whole numbers match whatever their boxed type, so an int field equals a Long value.
     */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).longValue() == ((Number) b).longValue();
        return Objects.equals(a, b);
    }
}
