/*
 * Marker annotation for types, kept in the class file but not visible to runtime reflection.
 */
package com.sankuai.xm.tinyormapt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface Entity {

}
