/*
 * Marker annotation with no elements for fields, retained at runtime so reflection on a Field can
 * detect it.
 */
package com.sysabex.pony.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GsonExcludeField {
}
