/*
 * Custom view that draws a circular progress ring with the percentage centred inside it.
 * setProgress stores a fraction and invalidates the view, and onDraw turns that fraction into both
 * the sweep angle and the label. A value of 1 fills the circle and shows "100.0%"; values outside
 * 0 to 1 are not clamped.
 */
package com.dianping.screenrecord.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.utils.DimensionUtils;
import com.meituan.android.paladin.b;

import java.math.BigDecimal;

public class ProgressView extends View {
    /**
     * A fraction, not a percentage: onDraw multiplies it by 360 for degrees and by 100 for the
     * label.
     */
    float progress = 0;
    Paint paint;
    int strokeWidth = 10;

    static {
        b.a("847be1309f68b06b60e953c072db1653");
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }


    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.orange));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width, 10 / 2 = 5 px, so the stroke is not clipped
        // at the view edges.
        RectF rect = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        // A start angle of 90 degrees is the bottom of the circle in Android's clockwise angle
        // system, so the arc grows clockwise from six o'clock. For example, progress 0.25 sweeps
        // 90 degrees.
        canvas.drawArc(rect,
                90, progress * 360, false, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DimensionUtils.sp2px(getContext(), 16));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The value is rounded half up to one decimal place. For example, 0.4567 becomes 45.67,
        // which rounds to 45.7; 0.5 prints as "50.0" because the double's string form keeps the
        // ".0".
        String progressText = String.valueOf(new BigDecimal(100 * progress).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        // The baseline is moved down by half the measured text height so the digits sit vertically
        // centred. The height is measured without the "%" sign.
        canvas.drawText(progressText + "%", getWidth() / 2, getHeight() / 2 + measureTextHeight(progressText) / 2, textPaint);
    }

    private float measureTextHeight(String string) {
        // An empty string measures as height 0. The paint here uses the same 16 sp size as onDraw,
        // so the measurement matches the drawn text.
        if (TextUtils.isEmpty(string)) return 0;
        Rect rect = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(DimensionUtils.sp2px(getContext(), 16));
        textPaint.getTextBounds(string, 0, string.length(), rect);
        return rect.height();
    }
}
