/*
 * Removes every child of a ViewGroup and skips the call when it has none. A null group throws
 * NullPointerException.
 */
package com.sankuai.xm.chatkit.util;

import android.view.ViewGroup;

public class ViewUtils {

    public static void removeChildrenIfHave(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        if (childCount > 0) {
            viewGroup.removeAllViews();
        }

    }
}
