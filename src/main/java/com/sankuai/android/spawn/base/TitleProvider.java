/*
 * Contract for objects that supply a title string.
 */
package com.sankuai.android.spawn.base;

public interface TitleProvider {

    String getTitle();
}
