package com.dianping.shield.feature;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Lets a page's parts lay views over the page, each where its layout params put it.
 */
public interface CoverViewFeature {
    void addCoverView(View view, RelativeLayout.LayoutParams layoutParams);
}
