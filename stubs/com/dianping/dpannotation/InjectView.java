// Stand-in for the maker's view-injection annotations (com.dianping.dpannotation): marks a field
// that InjectUtils fills with the view of the given id.
package com.dianping.dpannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
