package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.meituan.android.yoda.util.DisplayUtils;

/**
 * A text led by a small picture (the pay type of the order page, the tick of a passed puzzle): the
 * picture is as tall as the text.
 */
public class ImageTextView extends BaseTextView {

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text, with the picture before it: startPaddingDp before the picture, gapDp between it and the text. */
    public void setContent(CharSequence text, Bitmap image, int startPaddingDp, int gapDp) {
        setText(text);
        if (image == null) {
            setCompoundDrawables(null, null, null, null);
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), image);
        int height = (int) Math.max(1, getTextSize());
        int width = image.getHeight() <= 0 ? height : Math.max(1, height * image.getWidth() / image.getHeight());
        drawable.setBounds(0, 0, width, height);
        setCompoundDrawables(drawable, null, null, null);
        setCompoundDrawablePadding((int) DisplayUtils.dpToPx(gapDp));
        setPadding((int) DisplayUtils.dpToPx(startPaddingDp), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
