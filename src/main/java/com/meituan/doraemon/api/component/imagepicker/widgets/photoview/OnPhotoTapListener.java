package com.meituan.doraemon.api.component.imagepicker.widgets.photoview;

import android.widget.ImageView;

/**
 * Told when the user taps a PhotoView; x and y are the tap's place as fractions (0 to 1) of the
 * view's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
