package com.github.chrisbanes.photoview;

import android.view.View;

/**
 * Stands in for the PhotoView library's tap listener (the library is not served): told of a single
 * tap on a zoomable photo view, with the tap's position in the view.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
