package com.sankuai.xm.ui.view.photodrawee;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * The picture pager's picture: pinch to zoom, drag and tap (the photo view's own gestures).
 */
public class MultiTouchImageView extends PhotoView {
    public MultiTouchImageView(Context context) {
        super(context);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
