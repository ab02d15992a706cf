package com.meituan.android.wallet.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field of the pay SDK's bean that a wallet bean's field is copied into when the wallet hands
 * its answer on to the SDK (AnnotationUtils.transformEntity).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MapProperty {
    String mapProperty();

    /** The pay SDK's class a bean field (or a list's elements) becomes; empty for a plain value. */
    String mapClass() default "";
}
