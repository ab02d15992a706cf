package com.meituan.android.common.statistics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a page class for page tracking by {@link MPTParser}: the channel (category), the page name
 * and the page content; empty values are worked out from the page.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MPT {

    String category() default "";

    String pageName() default "";

    String value() default "";
}
