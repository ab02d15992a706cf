/*
 * Finds a ViewToken for a view tag.
 */
package com.meituan.android.mrn.component.list;

import com.meituan.android.mrn.component.list.event.ViewToken;

public interface ITouchIndex {
    ViewToken findTouchIndexByTag(int tag);
}
