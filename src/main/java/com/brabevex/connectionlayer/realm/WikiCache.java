/*
 * Realm record that caches wiki content text, one row per id.
 */
package com.brabevex.connectionlayer.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class WikiCache extends RealmObject {
    /**
     * Primary key, so insertOrUpdate with an existing id replaces that row instead of adding
     * another.
     */
    @PrimaryKey
    private long id;
    private String wikiContent;

    /**
     * Realm needs the no-argument constructor.
     */
    public WikiCache(){}

    public WikiCache(long id, String wikiContent) {
        this.id = id;
        this.wikiContent = wikiContent;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWikiContent() {
        return wikiContent;
    }

    public void setWikiContent(String wikiContent) {
        this.wikiContent = wikiContent;
    }
}
