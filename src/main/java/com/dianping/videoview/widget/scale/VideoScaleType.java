package com.dianping.videoview.widget.scale;

import android.widget.ImageView;

/**
 * How a video fills its view; VideoScaleManager builds the matrix for each type.
 */
public enum VideoScaleType {
    FIT_X,
    FIT_XY,
    FIT_CENTER,
    FIT_START,
    FIT_END,
    CENTER,
    CENTER_TOP_CROP,
    CENTER_CROP,
    CENTER_BOTTOM_CROP,
    CENTER_INSIDE;

    /**
     * A cover image is placed by the matrix VideoScaleManager builds for the type, so the image view
     * takes it as a matrix.
     */
    public ImageView.ScaleType toImageScaleType() {
        return ImageView.ScaleType.MATRIX;
    }
}
