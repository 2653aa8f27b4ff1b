// Stand-in for Realm Java's io.realm.DynamicRealm, the argument of a migration (none is run here).
package io.realm;

public abstract class DynamicRealm {
    public abstract RealmSchema getSchema();
}
