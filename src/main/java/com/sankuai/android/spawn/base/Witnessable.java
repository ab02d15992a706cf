/*
 * Contract for re-checking tracked components against the current scroll position.
 */
package com.sankuai.android.spawn.base;

public interface Witnessable {

    void witness();
}
