package com.dianping.merchant.hui.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The coupon's usage chart: a line chart whose line is drawn in segments, each in the colour its
 * data set gives it (a {@link CustomeLineColorBaseSet} tells the days in the coupon's sale apart).
 */
public class CustomeCircleColorLineChart extends LineChart {

    public CustomeCircleColorLineChart(Context context) {
        super(context);
    }

    public CustomeCircleColorLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
