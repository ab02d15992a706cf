package com.github.mikephil.charting.data;

/** Stand-in for the chart library's candle point: a value with its high (MPAndroidChart 2.x). */
public class CandleEntry extends Entry {
    private float mHigh;

    public CandleEntry(int xIndex, float high, float low, float open, float close) {
        super((high + low) / 2f, xIndex);
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}
