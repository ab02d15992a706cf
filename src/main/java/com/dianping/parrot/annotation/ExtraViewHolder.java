package com.dianping.parrot.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin's message view holder: its link name (shared with its function item), the
 * message type code it shows and, where not the common ones, its send and receive layouts. The
 * kit's generated classes (kit/generate) register it from these values.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ExtraViewHolder {
    String linkName();

    String viewType();

    String sendLayoutIdToString() default "";

    String receiveLayoutIdToString() default "";
}
