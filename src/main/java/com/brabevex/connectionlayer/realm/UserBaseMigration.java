/*
 * Realm migration hook whose migrate method changes nothing for any version step.
 */
package com.brabevex.connectionlayer.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class UserBaseMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }

}
