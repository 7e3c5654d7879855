/*
 * Stand-in for Realm's io.realm.annotations.Ignore: a field the in-memory Realm replacement in io.realm
 * does not store, copy or query.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
