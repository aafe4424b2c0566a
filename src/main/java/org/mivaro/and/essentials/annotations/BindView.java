/*
 * Marks a field with a view id; BaseActivity, BaseFragment and BaseDialog assign it the view with
 * that id through reflection.
 */
package org.mivaro.and.essentials.annotations;

import androidx.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is for view injector
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
    @IdRes int value();
}
