/*
 * Receives each view reached by ViewTreeWalker.walk, parents before children.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.view.View;

public interface ViewVisitCallback {
    void visit(View view);
}
