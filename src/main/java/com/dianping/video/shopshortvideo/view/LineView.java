/*
 * A plain View whose one addition is changing its own layout width at runtime.
 */
package com.dianping.video.shopshortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;

public class LineView extends View {
    static {
        b.a("af2949cdddd638cfae3cf04d533c9433");
    }

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Needs layout params to exist already, from a parent or XML; the width is in pixels and
     * resetting the params triggers a relayout.
     */
    public void setLineWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }
}
