/*
 * Lets ViewTreeWalker skip the children of any view group that matches.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.view.View;

public interface ViewFilter {
    boolean matches(View view);
}
