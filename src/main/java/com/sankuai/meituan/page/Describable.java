/*
 * Declares a single method that returns a text description of the object.
 */
package com.sankuai.meituan.page;

public interface Describable {

    public String getDescription();

}
