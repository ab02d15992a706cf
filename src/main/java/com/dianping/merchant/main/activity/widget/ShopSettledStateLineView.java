/*
 * Draws a horizontal step indicator: a row of circles with captions below, joined by line
 * segments. Points up to the current step are drawn as filled circles in the accent colour, and
 * later points as grey outlines. Each onDraw first rebuilds the x positions from the caption
 * widths and the view width. It then draws the first point, then each segment and the point after
 * it. Both setters keep the step within range and invalidate the view. One shared Paint is reset
 * by every draw helper.
 */
package com.dianping.merchant.main.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.utils.DimensionUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class ShopSettledStateLineView extends View {

    private Paint mPaint;

    /**
     * -1 means nothing is drawn; init sets it to 0.
     */
    private int mStep = -1;
    private List<String> mPointTxt;
    /**
     * Rebuilt by initCalc on every onDraw, so it always matches the current labels and width.
     */
    private int[] mXpoints;

    private int mPreLineColor = Color.parseColor("#FF6633");
    private int mAfterLineColor = Color.parseColor("#CCCCCC");
    private int mPreCircleColor = Color.parseColor("#FF6633");
    private int mAfterCircleColor = Color.parseColor("#CCCCCC");
    private int mTextColor = getResources().getColor(R.color.text_color_black);

    private int mRadius = DimensionUtils.dpToPx(getContext(), 7);
    private float mTextSize = DimensionUtils.spToPx(getContext(), 14f);
    private float mLineWidth = DimensionUtils.dpToPx(getContext(), 2);
    private int mStrokeWidth = DimensionUtils.dpToPx(getContext(), 2);

    static {
        b.a("ece367e99d1374bc91723470ee0f1259");
    }

    // ===========================构造===========================
    public ShopSettledStateLineView(Context context) {
        this(context, null);
    }

    public ShopSettledStateLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopSettledStateLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPointTxt = new ArrayList<>();
        mPointTxt.add("注册账号");
        mPointTxt.add("认领门店");
        mPointTxt.add("提交证照");
        // The three default labels show with the first point reached.
        mStep = 0;
    }



    // ===========================公开方法===========================

    /**
     * 设置圆点的文本
     * @param pointStrings
     */
    public void setPointStrings(@NonNull List<String> pointStrings, @IntRange(from = 0) int step) {
        if (pointStrings == null || pointStrings.isEmpty()) {
            mPointTxt.clear();
            mStep = -1;
        } else {
            // Copying means later changes to the caller's list do not reach this view.
            mPointTxt = new ArrayList<>(pointStrings);
            // An out-of-range step falls back to 0, not to the last point; step 5 with three
            // labels gives 0.
            mStep = ((step < 0) || (step >= mPointTxt.size())) ? 0 : step;
        }
        invalidate();
    }

    public void setStep(@IntRange(from = 0) int step) {
        if (mPointTxt == null || mPointTxt.isEmpty()) {
            mStep = -1;
        } else {
            mStep = ((step < 0) || (step >= mPointTxt.size())) ? 0 : step;
        }
        invalidate();
    }
    // ===========================覆盖方法===========================
    @Override
    protected void onDraw(Canvas canvas) {
        if (mStep < 0 || mPointTxt == null || mPointTxt.isEmpty()) {
            return;
        }
        initCalc();
        drawCircleAndText(canvas, 0, mPointTxt.get(0), mXpoints[0]);
        for (int i = 1; i < mPointTxt.size(); i++) {
            // A segment takes the accent colour when the point it leads into is reached; with step
            // 1, only the segment from point 0 to point 1 is accented.
            drawLine(canvas, mStep >= i, mXpoints[i - 1], mXpoints[i]);
            drawCircleAndText(canvas, i, mPointTxt.get(i), mXpoints[i]);
        }


    }

    // ===========================私有方法===========================
    private void initCalc() {
        int count = mPointTxt.size();
        mXpoints = new int[count];
        if (count > 1) {
            // The end points are inset by the larger of half the caption width and the radius, so
            // neither the caption nor the circle is clipped; a 120px caption with radius 7 gives
            // 60 plus left padding.
            int xWidth = (int) measureTextlength(mPointTxt.get(0)) / 2;
            mXpoints[0] = Math.max(xWidth, mRadius) + getPaddingLeft();

            xWidth = (int) measureTextlength(mPointTxt.get(count - 1)) / 2;
            mXpoints[count - 1] = getWidth() - Math.max(xWidth, mRadius) - getPaddingRight();
            // 等分
            int avg = (mXpoints[count - 1] - mXpoints[0]) / (count - 1);
            for (int i = 1; i < mXpoints.length - 1; i++) {
                mXpoints[i] = mXpoints[0] + avg * i;
            }
        } else if (count == 1) {
            // 默认居中显示
            mXpoints[0] = getWidth() / 2;
        }
    }

    private void drawCircleAndText(Canvas canvas, int index, String text, int xPoint) {
        if (mStep >= index) {
            mPaint.setColor(mPreCircleColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(xPoint, getPaddingTop() + mRadius, mRadius, mPaint);
        } else if (mStep < index) {
            mPaint.setColor(mAfterCircleColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            // The radius is shrunk by half the stroke so the outline's outer edge lines up with a
            // filled circle's edge.
            canvas.drawCircle(xPoint, getPaddingTop() + mRadius, mRadius - mStrokeWidth/2, mPaint);
        }

        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The circle spans two radii, so a baseline four radii plus the text height down leaves a
        // gap of two radii above the caption.
        canvas.drawText(text, xPoint, getPaddingTop() + mRadius * 4 + measureTextHeight(text), mPaint);
    }

    private void drawLine(Canvas canvas, boolean isPre, int x1, int x2) {
        mPaint.setColor(isPre ? mPreLineColor : mAfterLineColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mLineWidth);
        // The segment is trimmed by one radius at each end so it meets the circle edges at the
        // centre height.
        canvas.drawLine(x1 + mRadius, getPaddingTop() + mRadius, x2 - mRadius, getPaddingTop() + mRadius, mPaint);
    }

    /**
     * 测量字符串的高度
     * @param text
     */
    private float measureTextHeight(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Rect bounds = new Rect();
        // The text size is set here because the shared Paint may be measured before any caption
        // has been drawn.
        mPaint.setTextSize(mTextSize);
        mPaint.getTextBounds(text,0, text.length(), bounds);
        // Glyph bounds differ between strings, so captions with different text can sit at slightly
        // different heights.
        return bounds.height();
    }

    /**
     * 测量字符窜的长度
     * @param text
     */
    private float measureTextlength(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        mPaint.setTextSize(mTextSize);
        return mPaint.measureText(text);
    }

}
