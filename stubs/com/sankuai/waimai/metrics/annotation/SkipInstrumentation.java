package com.sankuai.waimai.metrics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's metrics build plugin marker (absent here): marks a method its
 * bytecode instrumentation must leave alone. Nothing instruments this build, so it only marks.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
public @interface SkipInstrumentation {
}
