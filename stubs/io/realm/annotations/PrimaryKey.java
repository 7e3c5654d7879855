/*
 * Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field that identifies a stored object
 * (read by the in-memory Realm replacement in io.realm).
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
