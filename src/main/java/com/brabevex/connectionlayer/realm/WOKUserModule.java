/*
 * Declares the UserBase and Location schema as a Realm library module that can be combined with
 * others.
 */
package com.brabevex.connectionlayer.realm;

import io.realm.annotations.RealmModule;

@RealmModule(classes={UserBase.class,Location.class},library = true)
public class WOKUserModule {
}
