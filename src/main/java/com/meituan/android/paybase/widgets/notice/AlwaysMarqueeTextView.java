/*
 * Keeps a marquee scrolling without real focus. TextView starts its marquee only when focused or
 * selected, and isFocused here always returns true, so scrolling continues after another view
 * takes focus.
 */
package com.meituan.android.paybase.widgets.notice;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 始终处于获取焦点状态的TextView，用于保持跑马灯效果
 */
public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
