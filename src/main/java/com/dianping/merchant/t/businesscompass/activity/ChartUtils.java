package com.dianping.merchant.t.businesscompass.activity;

import com.dianping.merchant.t.widget.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;

/**
 * The old revenue compass's chart calls: the compass's chart style on the given background, then
 * the data with the marker on its newest point (both halves are the compass's own
 * bizcompass/utils/ChartUtils).
 */
public class ChartUtils {

    public static void showChart(LineChart lineChart, LineData line, int color, MyMarkerView mv) {
        com.dianping.merchant.bizcompass.utils.ChartUtils.initChart(lineChart, color);
        com.dianping.merchant.bizcompass.utils.ChartUtils.showChart(lineChart, line, mv);
    }

    public static LineData getLineData(ArrayList xValues, ArrayList yValues) {
        return com.dianping.merchant.bizcompass.utils.ChartUtils.getLineData(xValues, yValues);
    }
}
