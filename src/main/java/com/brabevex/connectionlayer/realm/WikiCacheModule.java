/*
 * Declares WikiCache as a Realm library module for the wiki cache file.
 */
package com.brabevex.connectionlayer.realm;

import io.realm.annotations.RealmModule;

@RealmModule(classes={WikiCache.class},library = true)
public class WikiCacheModule {
}
