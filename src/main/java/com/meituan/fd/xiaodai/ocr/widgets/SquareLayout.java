/*
 * Measures the layout as a square whose side follows the width the parent offers, by passing the
 * width spec for both dimensions.
 */
package com.meituan.fd.xiaodai.ocr.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meituan.android.paladin.b;

public class SquareLayout extends RelativeLayout {

    static {
        b.a("7171d3e328beb29fda9491a27e426de6");
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
