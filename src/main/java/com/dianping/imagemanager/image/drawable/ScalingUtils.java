package com.dianping.imagemanager.image.drawable;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * How a drawable of one size is fitted into bounds of another, as ImageView's scale types fit a
 * picture: MATRIX draws it through a matrix of the caller's, FIT_XY stretches it, the others keep
 * its proportions.
 */
public class ScalingUtils {

    public enum ScaleType {
        MATRIX, FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_INSIDE, CENTER_CROP;

        /** Sets out to the transform that maps a child of the given size into parent. */
        public Matrix getTransform(Matrix out, Rect parent, int childWidth, int childHeight) {
            float scaleX = (float) parent.width() / childWidth;
            float scaleY = (float) parent.height() / childHeight;
            float scale;
            float dx;
            float dy;
            switch (this) {
                case FIT_XY:
                    out.setScale(scaleX, scaleY);
                    out.postTranslate(parent.left, parent.top);
                    return out;
                case CENTER:
                    scale = 1f;
                    break;
                case CENTER_INSIDE:
                    scale = Math.min(1f, Math.min(scaleX, scaleY));
                    break;
                case CENTER_CROP:
                    scale = Math.max(scaleX, scaleY);
                    break;
                case MATRIX:
                    out.reset();
                    return out;
                default:
                    scale = Math.min(scaleX, scaleY);
                    break;
            }
            float width = childWidth * scale;
            float height = childHeight * scale;
            if (this == FIT_START) {
                dx = 0;
                dy = 0;
            } else if (this == FIT_END) {
                dx = parent.width() - width;
                dy = parent.height() - height;
            } else {
                dx = (parent.width() - width) * 0.5f;
                dy = (parent.height() - height) * 0.5f;
            }
            out.setScale(scale, scale);
            out.postTranslate(Math.round(parent.left + dx), Math.round(parent.top + dy));
            return out;
        }
    }
}
