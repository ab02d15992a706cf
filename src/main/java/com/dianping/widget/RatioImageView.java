/*
 * A rounded image view whose height follows its width divided by the ratio attribute whenever the
 * width is exact.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class RatioImageView extends RoundImageView {
    static {
        b.a("8ce0f5aecc8a4854a980bdf467593dd8");
    }

    private float mRatio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.ratio});
        // Index 0 is the only requested attribute; a missing ratio gives 0, which turns the sizing
        // off.
        mRatio = a.getFloat(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (mode == MeasureSpec.EXACTLY && mRatio > 0) {
            // Width 300 with ratio 1.5 gives height 200, while 301 gives 200.67, truncated to 200,
            // so views with nearly equal widths can differ by a pixel.
            int height = (int) (width / mRatio);// 注意多个ImageView时的浮点误差
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }

        // A width that is not exact, or a ratio of 0 or less, keeps the normal measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
