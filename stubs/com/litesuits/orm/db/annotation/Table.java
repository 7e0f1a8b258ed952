/*
 * Stand-in for LiteOrm (com.litesuits.orm, not served): a small ORM over android.database.sqlite
 * with the members the app calls. Tables are made from the annotated fields; values always go in
 * as parameters.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    String value();
}
