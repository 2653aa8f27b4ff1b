// Stand-in for Realm Java's io.realm.RealmModel: marks a class a Realm can store.
package io.realm;

public interface RealmModel {
}
