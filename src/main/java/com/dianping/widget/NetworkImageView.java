package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name some views use for the URL image view of base.widget.
 */
public class NetworkImageView extends com.dianping.base.widget.NetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
