package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading view that fills a page while its first data loads.
 */
public class LoadingFullScreenItem extends LoadingItem {

    public LoadingFullScreenItem(Context context) {
        this(context, null);
    }

    public LoadingFullScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
