/*
 * Static helpers that configure an MPAndroidChart LineChart and feed it a single styled line. Call
 * initChart once to reset and style the chart, build the data with getLineData, and then pass it
 * to showChart. showChart scrolls to the last x entry and highlights it with the given marker.
 */
package com.dianping.merchant.bizcompass.utils;

import android.graphics.Color;

import com.dianping.merchant.t.widget.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class ChartUtils {

    public static void initChart(LineChart lineChart, int color) {

        // clear() drops any previous data first, so calling this again on a reused chart starts
        // from empty.
        lineChart.clear();

        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.setDescription("");
        lineChart.setNoDataText("暂无数据");

        // enable touch gestures
        lineChart.setHighlightEnabled(true);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);

        // enable scaling and dragging
        lineChart.setScaleEnabled(true);
        // Only horizontal zooming is allowed, and the x axis starts at least three times zoomed
        // in, so just part of the series is visible at once.
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleMinima((float) 3, (float) 1);

        lineChart.setPinchZoom(true);

        lineChart.getAxisRight().setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend mLegend = lineChart.getLegend();
        lineChart.setBackgroundColor(color);
        mLegend.setEnabled(false);

    }

    public static void showChart(LineChart lineChart, LineData line, MyMarkerView mv) {
        // Both calls use the index of the last x label. With seven labels that is index 6, so the
        // newest point is scrolled into view and highlighted in dataset 0, the only dataset
        // getLineData builds.
        lineChart.moveViewToX(line.getXValCount() - 1);

        // set data
        lineChart.setData(line);
        lineChart.setMarkerView(mv);
        lineChart.highlightValue(line.getXValCount() - 1, 0);

    }

    /**
     * The raw lists are passed straight to the chart: xValues holds the labels and yValues holds
     * the line's entries.
     */
    public static LineData getLineData(ArrayList xValues, ArrayList yValues) {
        // create a dataset
        LineDataSet set1 = new LineDataSet(yValues, "");

        int color = Color.rgb(74, 130, 251);
        set1.setLineWidth(1f);
        set1.setCircleSize(3f);
        set1.setColor(color);
        set1.setCircleColor(color);
        set1.setDrawFilled(true);

        // set the filled area
        set1.setFillColor(color);
        // The fill alpha ranges from 0 to 255, so 65 gives a faint tint of the line colour under
        // the curve.
        set1.setFillAlpha(65);
        set1.setDrawValues(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        // create a data object with the datasets
        LineData data = new LineData(xValues, dataSets);
        return data;
    }
}
