/*
 * Runtime type annotation holding a layout id, zero by default, which BaseDialog treats as no
 * custom view.
 */
package org.mivaro.and.essentials.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ADialog{
    int layout() default 0;

}
