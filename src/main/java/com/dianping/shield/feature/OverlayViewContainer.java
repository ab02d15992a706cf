package com.dianping.shield.feature;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * A page container that lets an agent lay a view of its own over the page (an index bar, a floating
 * button).
 */
public interface OverlayViewContainer {
    void addOverlayView(View view, RelativeLayout.LayoutParams params);
}
