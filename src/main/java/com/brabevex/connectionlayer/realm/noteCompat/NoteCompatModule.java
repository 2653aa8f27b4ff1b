/*
 * Realm library module that groups the WikiTag and Notes schema.
 */
package com.brabevex.connectionlayer.realm.noteCompat;

import io.realm.annotations.RealmModule;

@RealmModule(classes={WikiTag.class,Notes.class},library = true)
public class NoteCompatModule {
}
