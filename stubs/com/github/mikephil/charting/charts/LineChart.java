package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for the chart library's line chart (MPAndroidChart 2.x, which no registry here
 * serves): draws each series of the data as a line over its x labels, scaled to the values'
 * range, inside a window of the x indexes (the scale minimum sets how many show; moveViewToX and
 * dragging move it); a tap highlights the nearest point and shows the marker there.
 */
public class LineChart extends View {

    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    private boolean mHighlightEnabled = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    /**
     * These four flags are stored but never read, so the stub does no pinch, double-tap or y zoom
     * and never rescales y to the visible points, all of which MPAndroidChart does when they are
     * set.
     */
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    private boolean mAutoScaleMinMax;
    private float mScaleX = 1f;
    private float mLowestVisibleX;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * The legend and the right axis are never drawn here, while MPAndroidChart draws both by
     * default.
     */
    private final Legend mLegend = new Legend();
    private MarkerView mMarkerView;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastTouchX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        moveViewToX(mLowestVisibleX);
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Drops the data and the highlight; the no-data text shows until new data is set. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getXValCount() == 0;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    /** The x zoom is at least scaleX: one scaleX-th of the x labels shows at a time. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mScaleX = Math.max(1f, scaleX);
        moveViewToX(mLowestVisibleX);
        invalidate();
    }

    /** How many x indexes the window shows. */
    public float getVisibleXRange() {
        int count = mData == null ? 0 : mData.getXValCount();
        return Math.max(1f, count / mScaleX);
    }

    public int getLowestVisibleXIndex() {
        return Math.round(mLowestVisibleX);
    }

    public int getHighestVisibleXIndex() {
        return Math.round(mLowestVisibleX + getVisibleXRange() - 1);
    }

    /** Moves the window so that x index xIndex is its left edge (as far as the data reaches). */
    public void moveViewToX(float xIndex) {
        int count = mData == null ? 0 : mData.getXValCount();
        float max = Math.max(0f, count - getVisibleXRange());
        mLowestVisibleX = Math.max(0f, Math.min(xIndex, max));
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public MarkerView getMarkerView() {
        return mMarkerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    /** Highlights the point of series dataSetIndex at xIndex; an index out of the data clears it. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        LineDataSet set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        if (set == null || xIndex < 0 || xIndex >= mData.getXValCount() || set.getEntryForXIndex(xIndex) == null) {
            mHighlight = null;
        } else {
            mHighlight = new Highlight(xIndex, dataSetIndex);
        }
        invalidate();
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    private float left() {
        return Utils.convertDpToPixel(30f);
    }

    private float right() {
        return getWidth() - Utils.convertDpToPixel(10f);
    }

    private float top() {
        return Utils.convertDpToPixel(10f);
    }

    private float bottom() {
        return getHeight() - Utils.convertDpToPixel(mXAxis.isEnabled() ? 20f : 5f);
    }

    /** The screen x of an x index in the current window. */
    public float xPixel(float xIndex) {
        float range = getVisibleXRange();
        float step = range <= 1 ? 0 : (right() - left()) / (range - 1);
        return left() + (xIndex - mLowestVisibleX) * step;
    }

    /** The screen y of a value, the data's range filling the chart's height. */
    public float yPixel(float val) {
        float[] r = mData.getYRange();
        float min = Math.min(0f, r[0]);
        float span = r[1] - min;
        if (span <= 0) {
            return bottom();
        }
        return bottom() - (val - min) / span * (bottom() - top());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShader(null);
        if (isEmpty()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(Utils.convertDpToPixel(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left(), top(), right(), bottom(), mPaint);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(left(), top(), right(), bottom(), mPaint);
        }
        canvas.save();
        canvas.clipRect(left() - Utils.convertDpToPixel(5f), 0, right() + Utils.convertDpToPixel(5f), getHeight());
        for (LineDataSet set : mData.getDataSets()) {
            drawSet(canvas, set);
        }
        if (mXAxis.isEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(Utils.convertDpToPixel(10f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Only TOP puts labels at the top; BOTH_SIDED and the INSIDE positions all draw at the
            // bottom, unlike MPAndroidChart, which draws BOTH_SIDED on both edges and INSIDE
            // inside the chart.
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? top() : getHeight() - Utils.convertDpToPixel(5f);
            for (int i = getLowestVisibleXIndex(); i <= getHighestVisibleXIndex() && i < mData.getXValCount(); i++) {
                canvas.drawText(mData.getXVals().get(i), xPixel(i), y, mPaint);
            }
        }
        canvas.restore();
        // Only two labels are drawn, the largest value and the lower bound, with no grid lines,
        // where MPAndroidChart draws a stepped, labelled scale with grid lines.
        if (mAxisLeft.isEnabled()) {
            float[] r = mData.getYRange();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(Utils.convertDpToPixel(10f));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(r[1]), left() - 4, yPixel(r[1]), mPaint);
            canvas.drawText(String.valueOf(Math.min(0f, r[0])), left() - 4, bottom(), mPaint);
        }
        if (mDescription.length() > 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, right(), getHeight() - 2, mPaint);
        }
        drawMarker(canvas);
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        java.util.List<Entry> points = set.getYVals();
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        if (set.isDrawFilledEnabled() && points.size() > 1) {
            Path fill = new Path();
            fill.moveTo(xPixel(points.get(0).getXIndex()), bottom());
            for (Entry e : points) {
                fill.lineTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
            }
            fill.lineTo(xPixel(points.get(points.size() - 1).getXIndex()), bottom());
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i + 1 < points.size(); i++) {
            Entry a = points.get(i), b = points.get(i + 1);
            mPaint.setColor(set.getColor(i));
            canvas.drawLine(xPixel(a.getXIndex()), yPixel(a.getVal()), xPixel(b.getXIndex()), yPixel(b.getVal()), mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getCircleColor());
        for (Entry e : points) {
            canvas.drawCircle(xPixel(e.getXIndex()), yPixel(e.getVal()), Utils.convertDpToPixel(set.getCircleSize()), mPaint);
        }
        if (set.isDrawValuesEnabled()) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(Utils.convertDpToPixel(9f));
            for (Entry e : points) {
                canvas.drawText(String.valueOf(e.getVal()), xPixel(e.getXIndex()), yPixel(e.getVal()) - Utils.convertDpToPixel(5f), mPaint);
            }
        }
    }

    private void drawMarker(Canvas canvas) {
        if (mHighlight == null || mMarkerView == null || !mHighlightEnabled) {
            return;
        }
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        Entry e = set == null ? null : set.getEntryForXIndex(mHighlight.getXIndex());
        if (e == null) {
            return;
        }
        mMarkerView.refreshContent(e, mHighlight);
        mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
        mMarkerView.draw(canvas, xPixel(e.getXIndex()), yPixel(e.getVal()));
    }

    /** The x index nearest to a screen x. */
    public int xIndexAt(float x) {
        float range = getVisibleXRange();
        float step = range <= 1 ? 1 : (right() - left()) / (range - 1);
        return Math.round(mLowestVisibleX + (x - left()) / step);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Only down, move and up are handled, so no long-press, double-tap, fling or scale
        // callback ever fires, unlike MPAndroidChart's touch listener.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && getVisibleXRange() < mData.getXValCount()) {
                    float dx = event.getX() - mLastTouchX;
                    float range = getVisibleXRange();
                    float step = range <= 1 ? 1 : (right() - left()) / (range - 1);
                    moveViewToX(mLowestVisibleX - dx / step);
                    mLastTouchX = event.getX();
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dx, 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // This fires on every lift, even one that ends a drag, whereas MPAndroidChart
                // reports single taps through a gesture detector.
                if (mGestureListener != null) {
                    mGestureListener.onChartSingleTapped(event);
                }
                if (mHighlightEnabled) {
                    int x = xIndexAt(event.getX());
                    // The tap always picks series 0 at the nearest x index, whatever its y, where
                    // MPAndroidChart picks the series nearest the touch and clears the highlight
                    // when the same point is tapped again.
                    highlightValue(x, 0);
                    if (mSelectionListener != null) {
                        if (mHighlight == null) {
                            mSelectionListener.onNothingSelected();
                        } else {
                            mSelectionListener.onValueSelected(mData.getDataSetByIndex(0).getEntryForXIndex(x), 0, mHighlight);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
