/*
 * Caps the width this RelativeLayout is measured with at a fraction of the screen width. The
 * fraction comes from the msgContentWidthRatio attribute or setMaxWidthRate and defaults to 0.68,
 * and setLimitWidth(false) turns the cap off.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

/**
 * 按屏幕宽度比例限制最大宽度的RelativeLayout
 */
public class ContentRelativeLayout extends RelativeLayout {

    private float widthRatio = 0.68f;
    private int maxWidth;
    private boolean limitWidth = true;

    static {
        PaladinResources.register("6e2c04366533276868f552c07095858c");
    }

    public ContentRelativeLayout(Context context) {
        this(context, null);
    }

    public ContentRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only one attribute is requested, so its value is at index 0; if it is absent the 0.68
        // default stays.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.msgContentWidthRatio});
        widthRatio = a.getFloat(0, widthRatio);
        updateMaxWidth();
        a.recycle();
    }

    public void setMaxWidthRate(float widthRatio) {
        this.widthRatio = widthRatio;
        updateMaxWidth();
    }

    public void setLimitWidth(boolean limitWidth) {
        this.limitWidth = limitWidth;
    }

    private void updateMaxWidth() {
        // Recomputed on each ratio change; e.g. a 1080-pixel screen at 0.68 gives 734.4, truncated
        // to 734.
        maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * widthRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is capped and the mode is kept, so an EXACTLY 1080 spec becomes EXACTLY
        // 734 in the example above. The flag is read at every measure, so setLimitWidth applies on
        // the next layout pass.
        if (limitWidth) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((size > maxWidth ? maxWidth : size), mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
