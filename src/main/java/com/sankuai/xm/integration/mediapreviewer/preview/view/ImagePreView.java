/*
 * Zoomable image view built on SubsamplingScaleImageView that adds tap and long-press callbacks
 * and a fit-to-screen scale setup. setMultiTouchListener sends long presses and confirmed single
 * taps to one MultiTouchListener. fitToScreen picks the minimum, maximum and double-tap scales by
 * comparing the image's aspect ratio with the screen's.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sankuai.xm.integration.mediapreviewer.subsampling.SubsamplingScaleImageView;

public class ImagePreView extends SubsamplingScaleImageView {
    static {
        com.meituan.android.paladin.b.a("a54121ca10ad4b71cbd00f735169cb86");
    }

    public ImagePreView(Context context) {
        this(context, null);
    }

    public ImagePreView(Context context, AttributeSet attr) {
        super(context, attr);
        setOrientation(-1);
        setDoubleTapZoomDuration(300);
    }

    public void setMultiTouchListener(final MultiTouchListener listener) {
        // Set the long-press listener
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return listener.onLongClick(view);
            }
        });

        // Only onSingleTapConfirmed is overridden, so a tap is reported only once it can no longer
        // become a double tap.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap();
                return true;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false for events the detector does not claim lets the base view still
                // handle pans and zooms.
                if (detector.onTouchEvent(event)) {
                    v.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    public void fitToScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int sWidth = getSWidth();
        int sHeight = getSHeight();
        float minScale;
        float maxScale;
        PointF center;
        // An image whose height-to-width ratio is greater than the screen's is treated as long.
        if (sHeight / (float) sWidth > (float) screenHeight / screenWidth) {
            //长图
            minScale = (float) screenWidth / sWidth;
            maxScale = 1.0F;
            if (!(0.4F + minScale <= 1.0F)) {
                maxScale = minScale + 0.6F;
            }
            center = new PointF(sWidth / 2, 0);
        } else {
            // 宽图
            minScale = (float) screenWidth / sWidth;
            // Wide images fit the width and may zoom until the height fills the screen, with the
            // same fallback to minScale plus 0.6; a 2000x1000 image gives minScale 0.54 and
            // maxScale 1.92, centered on (1000, 500).
            float maxScale1 = (float) screenHeight / sHeight;
            maxScale = maxScale1;
            if (!(0.4F + minScale <= maxScale1)) {
                maxScale = 0.6F + minScale;
            }
            center = new PointF(sWidth / 2, sHeight / 2);
        }

        setMinimumScaleType(3);
        setMinScale(minScale);
        setMaxScale(maxScale);
        // A double tap zooms straight to the maximum, and the view opens at the fitted minimum.
        setDoubleTapZoomScale(maxScale);
        setScaleAndCenter(minScale, center);
    }
}
