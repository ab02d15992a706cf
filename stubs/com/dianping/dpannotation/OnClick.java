// Stand-in for the maker's view-injection annotations (com.dianping.dpannotation): marks a method
// (taking the View) that InjectUtils sets as the tap of the views of the given ids.
package com.dianping.dpannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
