package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** Stand-in for the chart library's gesture callback (MPAndroidChart 2.x). */
public interface OnChartGestureListener {
    /**
     * The stub's LineChart never calls this one, nor the double-tap, fling or scale callbacks.
     */
    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    void onChartTranslate(MotionEvent me, float dX, float dY);
}
