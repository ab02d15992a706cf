package com.dianping.zeus.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Zeus container's title bar: a Titans bar whose four buttons its page and screen may set
 * (a word, an icon, whether it takes taps, and its tap).
 */
public class BaseTitleBar extends com.dianping.titans.widget.BaseTitleBar {
    /** What the left button does when it is given no tap of its own (the page's way back). */
    private OnClickListener mLLDefaultListener;

    public BaseTitleBar(Context context) {
        super(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    public void setLLDefaultListener(OnClickListener listener) {
        mLLDefaultListener = listener;
        if (!mButtonLL.hasOnClickListeners()) {
            mButtonLL.setOnClickListener(listener);
        }
    }

    public void setLLButton(String text, int iconResId, boolean disable, OnClickListener listener) {
        mButtonLL.setFallbackUi(text, iconResId, listener != null ? listener : mLLDefaultListener, true);
        mButtonLL.setEnabled(!disable);
    }
}
