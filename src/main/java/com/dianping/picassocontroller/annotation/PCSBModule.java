/*
 * Annotation kept at runtime for classes, carrying a name, an exported flag and a stringify flag,
 * which default to empty, false and false.
 */
package com.dianping.picassocontroller.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PCSBModule {
    String name() default "";

    boolean isExported() default false;

    boolean stringify() default false;
}
