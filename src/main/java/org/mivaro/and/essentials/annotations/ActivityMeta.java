/*
 * Runtime type annotation that BaseActivity reads in onCreate; only layoutRes is required, and -1
 * in titleId or toolbarId means no title or toolbar.
 */
package org.mivaro.and.essentials.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)  // Make this annotation accessible at runtime via reflection.
@Target({ElementType.TYPE})
public @interface ActivityMeta {
    boolean hideNav() default  false;
    boolean fullscreen() default  false;
    boolean hideActionBar() default  false;
    boolean actionHome() default  true;
    int layoutRes();
    int titleId() default -1;
    int toolbarId() default -1;
}
