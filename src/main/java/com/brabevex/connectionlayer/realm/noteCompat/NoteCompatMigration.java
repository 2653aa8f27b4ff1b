/*
 * Migration for the combined note Realm that drops two fields when the stored schema is at version
 * 1: userExtra from UserBase and tagUsers from WikiTag.
 */
package com.brabevex.connectionlayer.realm.noteCompat;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class NoteCompatMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema=realm.getSchema();
        // Any other old version passes through unchanged, and the null checks skip classes that
        // are absent from the schema.
        if(oldVersion==1){
            RealmObjectSchema userBaseSchema=schema.get("UserBase");
            if(userBaseSchema!=null) userBaseSchema.removeField("userExtra");
            RealmObjectSchema wikiTagSchema=schema.get("WikiTag");
            if(wikiTagSchema!=null) wikiTagSchema.removeField("tagUsers");
        }
    }
}
