// Stand-in for Realm Java's io.realm.RealmObject: base of model classes; an object is managed once
// a Realm stores it.
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient Realm realm;

    /**
     * Null while not managed.
     */
    public Realm getRealm() {
        return realm;
    }

    public boolean isManaged() {
        return realm != null;
    }

    public void deleteFromRealm() {
        if (realm == null)
            throw new IllegalStateException("This object is not managed by a Realm.");
        realm.remove(this);
    }
}
