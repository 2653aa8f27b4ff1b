/*
 * Lists the five Realm model classes that are registered together as one schema module.
 */
package com.brabevex.quizking.realm;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {Battle.class, WOKerInfo.class, UserInfo.class, QKHeaderInfo.class, NewChat.class})
public class WOKerDataModule {
}
