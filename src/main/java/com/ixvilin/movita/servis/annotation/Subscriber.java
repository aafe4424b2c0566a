/*
 * Marker annotation with no members, readable at run time through reflection and allowed only on
 * type declarations.
 */
package com.ixvilin.movita.servis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscriber {
}
