// Stand-in for Realm Java's io.realm.RealmObjectSchema, seen only by migrations (none is run here).
package io.realm;

public abstract class RealmObjectSchema {
    public abstract RealmObjectSchema removeField(String fieldName);
}
