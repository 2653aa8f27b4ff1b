// Stand-in for Realm Java's io.realm.RealmMigration. The in-memory store never has an older schema,
// so no migration is run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
