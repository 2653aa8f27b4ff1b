/*
 * Lazily created singleton that holds a Realm opened on wikiCache.realm with only the WikiCache
 * schema, and reads cached content by id.
 */
package com.brabevex.connectionlayer.realm;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class WikiCacheRealmHelper {
    private static WikiCacheRealmHelper INSTANCE;
    private Realm mRealm;

    public static WikiCacheRealmHelper getInstance(){
        if(INSTANCE==null) INSTANCE=new WikiCacheRealmHelper();
        return INSTANCE;
    }

    private WikiCacheRealmHelper(){
        // On failure the stack trace is printed and mRealm stays null, which getRealm then
        // returns.
        try{
            mRealm=Realm.getInstance(new RealmConfiguration.Builder()
                    .name("wikiCache.realm")
                    .modules(new WikiCacheModule())
                    .build());
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Looks up by primary key and returns null when no row has that id.
     */
    public String getWikiContent(long tagId){
        WikiCache tagCache=mRealm.where(WikiCache.class).equalTo("id",tagId).findFirst();
        return tagCache!=null ? tagCache.getWikiContent() : null;
    }

    public Realm getRealm() {
        return mRealm;
    }
}
