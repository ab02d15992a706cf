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

    /** Shows the picture at a local path (or a URL), turned clockwise by the degrees. */
    public void setImage(String path, int degree) {
        setRotation(degree);
        setImage(path != null && path.startsWith("/") ? "file://" + path : path);
    }
}
