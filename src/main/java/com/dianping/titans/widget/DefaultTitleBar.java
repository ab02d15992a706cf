package com.dianping.titans.widget;

import android.content.Context;

/**
 * The title bar a container shows when the page brings none of its own: the plain bar.
 */
public class DefaultTitleBar extends BaseTitleBar {

    public DefaultTitleBar(Context context) {
        super(context);
    }
}
