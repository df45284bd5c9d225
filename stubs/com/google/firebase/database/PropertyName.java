/*
 * Stand-in for com.google.firebase.database.PropertyName of firebase-database (not served by
 * Maven Central).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name under which the database writes and reads a public field, in place of the field's own
 * name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {

    String value();
}
