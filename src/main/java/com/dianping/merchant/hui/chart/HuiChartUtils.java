package com.dianping.merchant.hui.chart;

import com.dianping.merchant.t.widget.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

/**
 * Builds and shows the coupon usage chart: one line over the days, its segments in the first colour,
 * or the second where both days are marked (an entry's data 1).
 */
public class HuiChartUtils {

    public static LineData getLineData(ArrayList<String> xVals, ArrayList<Entry> yVals, int[] colors) {
        CustomeLineColorBaseSet set = new CustomeLineColorBaseSet(yVals, "");
        set.setColors(colors);
        set.setCircleColor(colors[colors.length - 1]);
        set.setLineWidth(1f);
        set.setCircleSize(3f);
        set.setDrawValues(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        return new LineData(xVals, dataSets);
    }

    /** Shows the data with the marker opened on the last day, which the view scrolls to. */
    public static void showHuiChart(LineChart chart, LineData data, MyMarkerView marker) {
        chart.clear();
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleYEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getLegend().setEnabled(false);
        chart.moveViewToX(data.getXValCount() - 1);
        chart.setData(data);
        chart.setMarkerView(marker);
        chart.highlightValue(data.getXValCount() - 1, 0);
    }
}
