/*
 * Runtime type annotation giving the layout that BaseFragment inflates and binds in onCreateView.
 */
package org.mivaro.and.essentials.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentMeta {
    int layoutRes();
}
