/*
 * A GIF-capable image view whose measured size can be pinned to fixed pixel values. resize stores
 * the target width and height. On the next measure pass, onMeasure lets the parent class measure
 * first and then replaces the result when both targets are non-zero.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

public class AdapterImageView extends GifImageView {


    // 非0时作为测量结果
    private int targetWidth;
    private int targetHeight;

    public AdapterImageView(Context context) {
        super(context);
    }

    public AdapterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdapterImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the values. The new size takes effect on the next measure pass, and this method
     * does not request one.
     */
    public void resize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent call must run first, because every onMeasure has to set a measured size even
        // when no target is set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both values must be non-zero. For example, resize(200, 0) keeps the size the parent
        // class measured.
        if (targetHeight != 0 && targetWidth != 0) {
            setMeasuredDimension(targetWidth, targetHeight);
        }
    }
}
