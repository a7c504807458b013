package com.solnotix.eclipse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation representing UI thread. Methods, constructors, fields, local variables and parameters
 * annotated with this annotation are meant to be used from the UI thread.
 * If in a method you need to call a method or field declared as UiThread you can define calling method as UiThread
 * too, or make sure the call runs in the UI thread.
 *
 */

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER })
public @interface UiThread {
}
