package com.dianping.picassomodule.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A dialog's content frame that grows with its content up to a maximum height (none when the
 * maximum is not positive).
 */
public class MaxHeightLayout extends FrameLayout {

    private final int maxHeight;

    public MaxHeightLayout(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
