/*
 * A frame that sizes its DMWrapperView children to its content. After the normal frame measure, it
 * takes the measured size of the first child that is not a wrapper. It then measures every wrapper
 * again at exactly that size, so the wrappers lie over the content. The frame's own size comes
 * from the first pass and is not changed by the second.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DMMaskBackgroundLayout extends FrameLayout {

    public DMMaskBackgroundLayout(Context context) {
        super(context);
    }

    public DMMaskBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMMaskBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // size of the first child that is not a wrapper
        int maxHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DMWrapperView) {
                continue;
            }

            // If every child is a wrapper, the size stays 0 by 0, and the wrappers are measured
            // again with 0 by 0 specs.
            maxHeight = child.getMeasuredHeight();
            maxWidth = child.getMeasuredWidth();
            break;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DMWrapperView) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                // The children were already measured by super.onMeasure, so the wrapper is
                // measured again here with the new size.
                layoutParams.width = maxWidth;
                // The layout params are changed in place, so each wrapper keeps this width and
                // height until the next measure overwrites them.
                layoutParams.height = maxHeight;
                child.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
            }
        }
    }
}
