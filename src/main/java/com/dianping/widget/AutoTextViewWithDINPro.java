/*
 * Shrinks a text view's font until its text fits across the view's width, measuring with the
 * DINPro-Bold asset font. The fit runs again when the text changes and when the width changes.
 * Text starting with "¥ " has that prefix measured separately at 15sp and removed before fitting,
 * so only the remaining digits drive the size.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.meituan.android.paladin.b;

public class AutoTextViewWithDINPro extends AppCompatTextView {

    static {
        b.a("527b4fb5f8309af321a398045ee20c69");
    }

    /**
     * These sizes are pixels, since getTextSize returns pixels and refitText applies its result
     * with COMPLEX_UNIT_PX.
     */
    private static float DEFAULT_MIN_TEXT_SIZE = 1;
    private static float DEFAULT_MAX_TEXT_SIZE = 20;

    /**
     * A separate paint is used only for measuring, so trial sizes never touch the view's own paint
     * until the chosen size is set.
     */
    private Paint testPaint;

    private float minTextSize;
    private float maxTextSize;

    public AutoTextViewWithDINPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        testPaint = new Paint();
        testPaint.set(this.getPaint());
        // max size defaults to the intially specified text size unless it is too small
        maxTextSize = this.getTextSize();
        if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE) {
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }
        minTextSize = DEFAULT_MIN_TEXT_SIZE;
    }

    /*
     * Re size the font so the specified text fits in the text box * assuming
     * the text box is the specified width.
     */
    private void refitText(String text, int textWidth) {
        // Before the first layout the width is 0, so nothing is fitted until onSizeChanged
        // supplies a real width.
        if (textWidth > 0) {
            ScreenUtils.getScreenWidth(getContext());
            int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
            // A string that is exactly "¥ " leaves empty text to fit. The prefix width is still
            // reserved.
            if (text.startsWith("¥ ")) {
                if (text.length() > 2) {
                    text = text.substring(2);
                } else {
                    text = "";
                }
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(PXUtils.sp2px(getContext(), 15));
                textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/DINPro-Bold.otf"));
                float textWidth1 = textPaint.measureText("¥ ");
                availableWidth -= textWidth1;
            }
            // Example at density 3: a 200px view with no padding and a 20px prefix leaves 180px,
            // less 6px for the 2dp margin, so the text must measure at most 174px.
            int availableWidth2 = availableWidth - PXUtils.dip2px(getContext(), 2);
            //重新计算字体大小
            float trySize = maxTextSize;

            if (testPaint != null) {
                testPaint.setTextSize(trySize);

                testPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/DINPro-Bold.otf"));
                // Steps down 1px per pass starting from maxTextSize. A 48px start that first fits
                // at 40px measures nine sizes. Text that never fits ends at minTextSize.
                while (trySize > minTextSize && testPaint.measureText(text) > availableWidth2) {
                    //每次测量，并以1的幅度做递减
                    trySize -= 1;
                    if (trySize <= minTextSize) {
                        trySize = minTextSize;
                        break;
                    }
                    testPaint.setTextSize(trySize);
                }
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Changes to height alone skip the refit, since only the width affects the fit.
        if (w != oldw) {
            refitText(this.getText().toString(), this.getWidth());
        }
    }

}
