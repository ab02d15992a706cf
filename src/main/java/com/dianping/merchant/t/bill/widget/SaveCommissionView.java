/*
 * Custom View that draws a horizontal threshold scale with progress. It draws one evenly spaced
 * vertical gridline per entry of `reductionAmount`, with that amount above each line. A rounded
 * label above the axis shows `lastDayTrade`, and gear and percent labels sit below the axis,
 * centred between neighbouring lines. A coloured progress line ends in a ring marker at the
 * position of `lastDayTrade`, interpolated between the thresholds. `init` reads styling from
 * attributes with dp or sp defaults. Data arrives through chained setters that do not call
 * invalidate. `onDraw` moves the origin to the left padding and vertical centre, and draws the
 * grid first because that step computes `lineGap`, which every later step reads.
 */
package com.dianping.merchant.t.bill.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.utils.PXUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class SaveCommissionView extends View {
    static {b.a("8a89df428c451fe47a503fef36b92793");}

    //上部文字属性
    List<String> reductionAmount = new ArrayList<>();
    int topTextSize;
    int topTextColor;
    float topTextMarginVerticalLine;

    //进度条属性
    float lineHeight;
    int lineProgressColor;
    float lineVerticalStroke;
    float lineHorizontalStroke;
    /**
     * Set only in `onSizeChanged`, so both stay 0 until the view is first laid out.
     */
    float viewHeight;
    float viewWidth;
    /**
     * Recomputed by `drawCoordinateSystem` on every draw and then read by the text and progress
     * steps, so it must be drawn first.
     */
    float lineGap;

    //中间文字属性
    int centerTextSize;
    int centerTextColor;
    int centerTextMarginLeft;
    int centerTextMarginTop;
    int centerTextMarginBottom;
    int centerTextMarginRight;

    int rectBackGround;
    //下部文字属性
    List<String> reductionPercent = new ArrayList<>();
    List<String> reductionGear = new ArrayList<>();
    int bottomTextSize;
    int bottomTextColor;
    float bottomTextMargin;

    float lastDayTrade = 0f;
    int whichLevel = 0;

    int circleOutRadius;
    int circleInnerRadius;

    /**
     * These paints are reused across draw steps, and each step calls `reset()` first so earlier
     * settings do not carry over.
     */
    Paint lintPaint = new Paint();
    Paint textPaint = new Paint();
    Paint rectFPaint = new Paint();

    public SaveCommissionView(Context context) {
        this(context, null);
    }

    public SaveCommissionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveCommissionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The indices passed to `getInt` and `getColor` below are positions in this array, for
        // example 11 for `lineHeight`, so the array and the indices must change together.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
                        R.attr.bottomTextColor,
                        R.attr.bottomTextMargin,
                        R.attr.bottomTextSize,
                        R.attr.centerTextColor,
                        R.attr.centerTextMarginBottom,
                        R.attr.centerTextMarginLeft,
                        R.attr.centerTextMarginRight,
                        R.attr.centerTextMarginTop,
                        R.attr.centerTextSize,
                        R.attr.circleInnerRadius,
                        R.attr.circleOutRadius,
                        R.attr.lineHeight,
                        R.attr.lineHorizontalStroke,
                        R.attr.lineProgressColor,
                        R.attr.lineVerticalStroke,
                        R.attr.rectBackGround,
                        R.attr.topTextColor,
                        R.attr.topTextMarginVerticalLine,
                        R.attr.topTextSize
                }
        );
        // Values are read as plain ints and used as pixels. When an attribute is absent, the
        // default is the dp or sp amount converted to pixels.
        lineHeight = typedArray.getInt(11, PXUtils.dip2px(context, 110));

        lineVerticalStroke = typedArray.getInt(14, PXUtils.dip2px(context, 1));
        lineHorizontalStroke = typedArray.getInt(12, PXUtils.dip2px(context, 2));
        lineProgressColor = typedArray.getColor(13, 0xFFFF6633);

        topTextSize = typedArray.getInt(18, (int)PXUtils.sp2px(context, 12));
        topTextColor = typedArray.getColor(16, 0xFF999999);

        centerTextSize = typedArray.getInt(8, (int)PXUtils.sp2px(context, 14));
        centerTextColor = typedArray.getColor(3, 0xFFFF6633);

        centerTextMarginLeft = typedArray.getInt(5, PXUtils.dip2px(context, 16));
        centerTextMarginTop = typedArray.getInt(7, PXUtils.dip2px(context, 10));
        centerTextMarginRight = typedArray.getInt(6, PXUtils.dip2px(context, 16));
        centerTextMarginBottom = typedArray.getInt(4, PXUtils.dip2px(context, 10));

        bottomTextSize = typedArray.getInt(2, (int)PXUtils.sp2px(context, 14));
        bottomTextColor = typedArray.getColor(0, 0xFF999999);

        rectBackGround = typedArray.getColor(15, 0xFFFFDDD2);

        topTextMarginVerticalLine = typedArray.getInt(17, PXUtils.dip2px(context, 5));
        bottomTextMargin = typedArray.getInt(1, PXUtils.dip2px(context, 5));

        circleOutRadius = typedArray.getInt(10, PXUtils.dip2px(context, 6));
        circleInnerRadius = typedArray.getInt(9, PXUtils.dip2px(context, 3));

        // The TypedArray is returned to the system here and must not be read afterwards.
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any exception while drawing, such as an unparseable amount or mismatched label lists, is
        // printed and the rest of the frame is skipped.
        try{
            // After this translate, x counts from the left padding and y from the vertical centre,
            // which is the axis; negative y is above it.
            canvas.translate(getPaddingLeft(), viewHeight/2);
            drawCoordinateSystem(canvas);
            drawTopText(canvas);
            drawCenterText(canvas);
            drawBottomeText(canvas);
            drawProgress(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void drawCoordinateSystem(Canvas canvas) {
        lintPaint.reset();
        lintPaint.setAntiAlias(true);
        lintPaint.setColor(0xFFE1E1E1);
        lintPaint.setStrokeWidth(lineVerticalStroke);
        lintPaint.setStyle(Paint.Style.STROKE);

        //画竖线
        lineGap = (viewWidth - getPaddingLeft()- getPaddingRight()) / (reductionAmount.size()-1);
        Path pathColumn = new Path();
        for (int x = 0; x < reductionAmount.size(); x++) {
            // Each vertical line spans `lineHeight`, centred on the axis.
            pathColumn.moveTo(lineGap * x, -lineHeight/2);
            pathColumn.lineTo(lineGap * x, lineHeight/2);
        }
        lintPaint.setStrokeWidth(lineVerticalStroke);
        canvas.drawPath(pathColumn, lintPaint);

        //画横线
        Path slideLine = new Path();
        slideLine.moveTo(0, 0);
        // The axis runs from the first gridline to the last, drawn after them in a lighter grey
        // with the horizontal stroke width.
        slideLine.lineTo(lineGap * (reductionAmount.size()-1), 0);
        lintPaint.setStrokeWidth(lineHorizontalStroke);
        lintPaint.setColor(0xFFE5E5E5);
        canvas.drawPath(slideLine, lintPaint);

    }

    private void drawTopText(Canvas canvas) {
        textPaint.reset();

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(topTextSize);
        textPaint.setColor(topTextColor);
        textPaint.setStyle(Paint.Style.FILL);

        List<Float> x = new ArrayList<>();
        for (int i = 0; i < reductionAmount.size(); i++) {
            // Each amount is centred on its line by subtracting half its measured width, with its
            // baseline `topTextMarginVerticalLine` above the top of the line.
            x.add( i * lineGap -  measureTextlength(reductionAmount.get(i), topTextSize) / 2);
            canvas.drawText(reductionAmount.get(i), x.get(i), -lineHeight/2 - topTextMarginVerticalLine, textPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
        lintPaint.reset();
        lintPaint.setAntiAlias(true);
        lintPaint.setStrokeWidth(lineHorizontalStroke);
        lintPaint.setColor(lineProgressColor);
        lintPaint.setStyle(Paint.Style.STROKE);

        //计算距离
        float progressGap = 0f;
        List<Float> reduction = new ArrayList<>();
        for (int i = 0; i < reductionAmount.size(); i++) {
            // Float.valueOf throws NumberFormatException on non-numeric text; `onDraw` catches it,
            // so no progress is drawn.
            reduction.add(Float.valueOf(reductionAmount.get(i)));
        }

        // With no amounts or a `lastDayTrade` of 0 or less, progress stays 0 and the marker sits
        // at the left end.
        if ( reduction.size() >= 1 && lastDayTrade > 0 ) {
            //大于完成额，画满
            if (lastDayTrade >= reduction.get(reduction.size()-1  )) {
                progressGap = viewWidth - getPaddingLeft() - getPaddingRight();
            } else {
                for (int i = 0; i < reduction.size() - 1; i++ ) {
                    //判断lastDayTrade的值是否在第i个reduction和第i+1个reduction之间
                    if (reduction.get(i) < lastDayTrade && lastDayTrade <= reduction.get(i + 1)) {
                        // Linear interpolation within the segment. Amounts 0, 1000 and 5000 with a
                        // gap of 250 and `lastDayTrade` 3000 give 250 + 2000*250/4000 = 375. A
                        // value equal to or below the first amount matches no segment and stays at
                        // 0.
                        progressGap = lineGap * i + (lastDayTrade - reduction.get(i)) * lineGap / (reduction.get(i + 1) - reduction.get(i));
                        break;
                    }
                }
            }
        }
        canvas.drawLine(0,  0,  progressGap, 0, lintPaint);
        // The marker is a filled circle in the progress colour with a smaller white circle on top,
        // which draws a ring.
        lintPaint.setStyle(Paint.Style.FILL);
        lintPaint.setColor(lineProgressColor);
        canvas.drawCircle(progressGap, 0, circleOutRadius, lintPaint);
        lintPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(progressGap, 0, circleInnerRadius, lintPaint);

    }

    private void drawCenterText(Canvas canvas) {
        rectFPaint.reset();
        rectFPaint.setAntiAlias(true);
        rectFPaint.setStyle(Paint.Style.FILL);
        rectFPaint.setColor(rectBackGround);

        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(centerTextSize);
        textPaint.setColor(centerTextColor);
        textPaint.setStyle(Paint.Style.FILL);

        // The float is concatenated directly, so a trade of 3000 shows as "3000.0".
        String centerText =  "截止到昨日交易额￥" + lastDayTrade ;
        float centerTextLength = measureTextlength(centerText, centerTextSize);
        // Half of the font's line height (bottom minus top), used as the text's vertical extent
        // when sizing the box.
        float centerTextHeight = (textPaint.getFontMetricsInt().bottom-textPaint.getFontMetricsInt().top)/2 ;

        // The box is centred horizontally in the content width, widened by the left and right
        // margins. Vertically it is centred a quarter of `lineHeight` above the axis, midway
        // between the axis and the tops of the gridlines.
        RectF rect = new RectF(
                (viewWidth - getPaddingLeft()- getPaddingRight())/2 - centerTextLength/2 - centerTextMarginLeft ,
                - (lineHeight/4 + centerTextHeight/2 + centerTextMarginTop),
                (viewWidth - getPaddingLeft()- getPaddingRight())/2 + centerTextLength/2 + centerTextMarginRight ,
                -(lineHeight/4 - centerTextHeight/2 - centerTextMarginBottom )
        );
        canvas.drawRoundRect(rect, 10, 10, rectFPaint);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Places the baseline so that the font's top-to-bottom span is centred within the box.
        int baseline = (int)((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerText, rect.centerX(),baseline, textPaint);
    }

    private void drawBottomeText(Canvas canvas) {
        textPaint.reset();

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTextSize(bottomTextSize);
        textPaint.setColor(bottomTextColor);

        // Each column sits at the midpoint between lines i and i+1; for example, i = 0 sits at
        // half a gap. The gear text comes first and the percent text below it, each spaced by
        // `bottomTextMargin` plus one line height.
        for (int i = 0; i < reductionPercent.size(); i++) {
            // `y` restarts on every iteration, so all columns begin at the same height below the
            // axis.
            float y = bottomTextMargin + measureTextHeight(reductionGear.get(i), textPaint);
            canvas.drawText(reductionGear.get(i), lineGap * (2*i + 1) /2, y, textPaint);
            y += bottomTextMargin + measureTextHeight(reductionPercent.get(i), textPaint);
            canvas.drawText(reductionPercent.get(i), lineGap * (2*i + 1) /2 , y, textPaint);
        }
    }

    /**
     * Returns the line height of `textPaint`'s current font (bottom minus top), which is the same
     * for any non-empty text; empty or null text gives 0.
     */
    private float measureTextHeight(String curText,Paint paint){
        if (TextUtils.isEmpty(curText)) {
            return 0;
        }
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        return fontMetrics.bottom-fontMetrics.top;
    }

    /**
     * A fresh Paint with only the size set measures the width, so the result reflects the default
     * typeface at that size.
     */
    private float measureTextlength(String text, int textSize){
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    public int getWhichLevel() {
        return whichLevel;
    }

    public SaveCommissionView setWhichLevel(int whichLevel) {
        this.whichLevel = whichLevel;
        return this;
    }

    public List<String> getReductionAmount() {
        return reductionAmount;
    }

    /**
     * Null becomes an empty list. Otherwise the caller's list is kept by reference, so later
     * changes to it appear on the next draw. The setter returns this for chaining and does not
     * trigger a redraw.
     */
    public SaveCommissionView setReductionAmount( List<String> reductionAmount) {
        if (reductionAmount== null) {
            this.reductionAmount = new ArrayList<>();
        }else{
            this.reductionAmount =reductionAmount;
        }
        return this;
    }

    public List<String> getReductionPercent() {
        return reductionPercent;
    }

    public SaveCommissionView setReductionPercent(List<String> reductionPercent) {
        if (reductionPercent == null) {
            this.reductionPercent = new ArrayList<>();
        }else{
            this.reductionPercent = reductionPercent;
        }
        return this;
    }

    public List<String> getReductionGear() {
        return reductionGear;
    }

    public SaveCommissionView setReductionGear(List<String> reductionGear) {
        if(reductionGear == null){
            this.reductionGear = new ArrayList<>();
        }else {
            this.reductionGear = reductionGear;
        }
        return this;
    }

    public float getLastDayTrade() {
            return lastDayTrade;
    }

    /**
     * This one value drives both the centre label text and the progress position.
     */
    public SaveCommissionView setLastDayTrade(float lastDayTrade) {
        this.lastDayTrade = lastDayTrade;
        return this;
    }

}
