package com.meituan.fd.xiaodai.ocr.widgets.rotate;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The capture screen's buttons and masks, turned with the phone (their rotation follows the
 * device's orientation) and dimmed while disabled.
 */
public class RotateImageView extends TwoStateImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the picture to the given degrees, at once or in a short animation. */
    public void setOrientation(int degrees, boolean animation) {
        animate().cancel();
        if (animation) {
            animate().rotation(degrees).setDuration(200).start();
        } else {
            setRotation(degrees);
        }
    }
}
