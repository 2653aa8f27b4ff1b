// Stand-in for Realm Java's io.realm.RealmSchema, seen only by migrations (none is run here).
package io.realm;

public abstract class RealmSchema {
    /**
     * Null when the class is not in the schema.
     */
    public abstract RealmObjectSchema get(String className);
}
