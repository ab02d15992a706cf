package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name some views use for the thumbnail of base.widget.
 */
public class NetworkThumbView extends com.dianping.base.widget.NetworkThumbView {

    public NetworkThumbView(Context context) {
        super(context);
    }

    public NetworkThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
