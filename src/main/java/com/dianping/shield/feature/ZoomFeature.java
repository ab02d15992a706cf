package com.dianping.shield.feature;

import android.view.View;

/**
 * A cell whose sections can zoom as the page is pulled: which sections, and the provider the
 * zooming view goes to.
 */
public interface ZoomFeature {

    interface ZoomProvider {
        void setZoomView(View view);
    }

    boolean isZoomEnabled(int section);

    ZoomProvider getZoomProvider();
}
