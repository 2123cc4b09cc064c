/*
 * Marks an enum constant with a string resource id, kept at runtime for reflection; 0 means no
 * label.
 */
package com.draletor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumLocalizeAnnotation {
    int resId() default 0;
}
