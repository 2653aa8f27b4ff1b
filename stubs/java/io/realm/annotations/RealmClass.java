// Stand-in for Realm Java's @RealmClass (marks a model class; does nothing here).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RealmClass {
}
