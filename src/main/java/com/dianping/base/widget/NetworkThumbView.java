package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A small picture (thumbnail) from a URL.
 */
public class NetworkThumbView extends NetworkImageView {

    public NetworkThumbView(Context context) {
        super(context);
    }

    public NetworkThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
