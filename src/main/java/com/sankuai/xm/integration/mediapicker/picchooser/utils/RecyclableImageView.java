/*
 * Image view that drops its drawable reference once the base detach work has run, so a detached
 * instance no longer keeps its image alive.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meituan.android.paladin.PaladinResources;

/**
 * Clears its drawable when detached from the window.
 */
public class RecyclableImageView extends android.support.v7.widget.AppCompatImageView {

    static {
        PaladinResources.register("2b7cf67b8b52b4350a5dae493097cd2b");
    }

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super so the framework's detach handling finishes first; a view that is
        // attached again shows nothing until an image is set again.
        setImageDrawable(null);
    }
}
