/*
 * Runtime annotation for a type, holding a required array of strings named scan.
 */
package org.mivaro.and.essentials.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApplicationContext {
    String[] scan();
}
