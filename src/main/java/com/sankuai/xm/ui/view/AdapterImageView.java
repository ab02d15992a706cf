/*
 * An image view whose measured size can be pinned: resize stores a target width and height, and
 * onMeasure applies them after the normal measure pass.
 */
package com.sankuai.xm.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * 适配listview等控件的ImageView,需要先resize图片
 */
public class AdapterImageView extends GifImageView {

    private int targetWidth;
    private int targetHeight;

    public AdapterImageView(Context context) {
        super(context);
    }

    public AdapterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param attrs attrs
     * @param defStyle 默认风格
     */
    public AdapterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public AdapterImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the values and does not call requestLayout, so the new size takes effect on the
     * next measure pass; passing zero for either side restores normal measuring.
     */
    public void resize(int width, int height){
        targetWidth = width;
        targetHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call runs first so the parent's measuring still happens. Setting the measured
        // size afterwards replaces its result: after resize(200, 100) the view measures 200 by 100
        // whatever specs it gets, while resize(0, 100) leaves the parent's size in place.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (targetHeight != 0 && targetWidth != 0)
            setMeasuredDimension(targetWidth, targetHeight);
    }
}
