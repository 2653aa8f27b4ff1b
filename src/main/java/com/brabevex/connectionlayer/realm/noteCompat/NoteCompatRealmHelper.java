/*
 * Singleton that opens one Realm combining the user and note modules at schema version 2.
 * NoteCompatMigration is applied when an older file is found.
 */
package com.brabevex.connectionlayer.realm.noteCompat;

import com.brabevex.connectionlayer.realm.WOKUserModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class NoteCompatRealmHelper {
    private static NoteCompatRealmHelper INSTANCE;
    private Realm mRealm;

    public static NoteCompatRealmHelper getInstance(){
        if(INSTANCE==null) INSTANCE=new NoteCompatRealmHelper();
        return INSTANCE;
    }

    private NoteCompatRealmHelper(){
        try{
            // No name is set, so the library's default file name is used; on failure the trace is
            // printed and mRealm stays null.
            mRealm=Realm.getInstance(new RealmConfiguration.Builder()
                    .schemaVersion(2)
                    .modules(new WOKUserModule(),new NoteCompatModule())
                    .migration(new NoteCompatMigration())
                    .build());
        }catch(Exception e){ e.printStackTrace(); }
    }

    public Realm getRealm() {
        return mRealm;
    }
}
