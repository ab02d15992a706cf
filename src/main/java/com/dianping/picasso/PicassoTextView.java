/*
 * A rich-text view whose drawing can be clipped, for example to rounded corners, through the
 * PicassoCanvasClipper returned by getClipper. onDraw clips only after that getter has created the
 * clipper.
 */
package com.dianping.picasso;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.util.AttributeSet;

import com.dianping.richtext.BaseRichTextView;

/**
 * PicassoTextView
 *
 * 为了实现给TextView添加圆角的canvas.clipPath能力
 *
 */
public class PicassoTextView extends BaseRichTextView implements PicassoCanvasClipper.Clippable {
    private PicassoCanvasClipper clipper;

    public PicassoTextView(Context context) {
        this(context, null);
    }

    public PicassoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On API 26 and above, the simple break strategy replaces the TextView default. Lines are
        // then broken without automatic hyphenation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipper != null) {
            clipper.clip(canvas);
        }
        super.onDraw(canvas);
    }

    @NonNull
    @Override
    public PicassoCanvasClipper getClipper() {
        if (clipper == null) {
            clipper = new PicassoCanvasClipper();
        }
        return clipper;
    }
}
